/*
 * Answers IM SDK user-info lookups by returning null in every case and filling the SDK's caches as
 * a side effect. The signed-in account is resolved from local account fields and set as the
 * current user info. Any other id is fetched on an io thread, and UserInfoCallback writes the name
 * and portrait into the user cache. This follows the same steps as the portrait-click path in
 * IMConversationClickListener, but without the group refresh.
 */
package com.prinonix.merchant.message.imservice

import android.net.Uri
import com.prinonix.merchant.api.body.ChatGroupUserInfoResultBody
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.orhanobut.logger.Logger
import io.reactivex.schedulers.Schedulers
import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo

/**
 * IM信息回调
 */
class IMUserInfoProvider : RongIM.UserInfoProvider {
    override fun getUserInfo(userId: String?): UserInfo? {

        Logger.d("IMUserInfoProvider-get user info:" + userId)

        // Kotlin's == tolerates null, so a null userId takes this branch only if accountNo is also
        // null.
        if (userId == AccountManager().accountNo) {
            val userInfo = UserInfo(userId, AccountManager().shopName, Uri.parse(AccountManager().userAvatar))
            RongIM.getInstance().currentUserInfo = userInfo

        } else {
            // A null id is sent to the endpoint as an empty string.
            ApiServices()
                    .merchantService
                    .getGroupUserInfo(userId ?: "")
                    .compose(ResponseTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(UserInfoCallback(userId))
        }


        // Null is returned while the fetched data arrives later through the cache refresh.
        return null
    }


    /**
     * 从接口取信息,然后补充到融云的用户信息
     */
    class UserInfoCallback(private val userId: String?) : BaseObserver<BaseBean<ChatGroupUserInfoResultBody>>() {
        override fun onNext(element: BaseBean<ChatGroupUserInfoResultBody>) {
            // The template prints null literally, so a null id with no busiName yields "用户null".
            val name = element.data?.busiName ?: "用户$userId"
            val portrait = element.data?.shopsPortrait ?: ""
            val userInfo = UserInfo(userId, name, Uri.parse(portrait))
            RongIM.getInstance().refreshUserInfoCache(userInfo)
        }

        /**
         * Errors are ignored, which leaves the cached user data unchanged.
         */
        override fun onError(e: Throwable) {
        }
    }
}
