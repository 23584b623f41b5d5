/*
 * Handles portrait taps in the chat screen by refreshing the tapped user's data in the IM SDK. For
 * the signed-in account, the local account fields are set as the current user info. For anyone
 * else, the group-user-info endpoint is queried on an io thread, and ConversationUserInfoCallback
 * writes the name and portrait into the SDK's user cache. In group conversations the callback also
 * asks the registered group info provider for the group. Every other click callback returns false
 * and so does not mark the event as handled.
 */
package com.prinonix.merchant.message.imservice

import android.content.Context
import android.net.Uri
import android.view.View
import com.alibaba.fastjson.JSON
import com.prinonix.merchant.api.body.ChatGroupUserInfoResultBody
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.orhanobut.logger.Logger
import io.reactivex.schedulers.Schedulers
import io.rong.imkit.RongContext
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo

/**
 * IM聊天页点击事件
 */
class IMConversationClickListener : RongIM.ConversationClickListener {
    override fun onUserPortraitClick(context: Context?, conversationType: Conversation.ConversationType?, userInfo: UserInfo, targetId: String?): Boolean {
        val userId = userInfo.userId

        Logger.d(JSON.toJSONString(userInfo))

        // 用户ID为空时不处理
        if (userId == null || userId == "") {
            // A tap on a portrait with no id is still reported as handled, so nothing else reacts
            // to it.
            return true
        }

        Logger.d("onUserPortraitClick-get user info:" + userId)

        // 如果点击的是自己的头像，用本地账户信息补充到融云
        if (userId == AccountManager().accountNo) {
            // A new AccountManager is created for each field read, and the stored avatar string is
            // parsed directly into a Uri.
            val localUserInfo = UserInfo(userId, AccountManager().shopName, Uri.parse(AccountManager().userAvatar))
            RongIM.getInstance().currentUserInfo = localUserInfo
        } else {
            // 从接口取对方用户信息,然后补充到融云
            ApiServices()
                    .merchantService
                    .getGroupUserInfo(userId)
                    .compose(ResponseTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(ConversationUserInfoCallback(userId, conversationType, targetId))
        }


        // Both branches report the tap as handled, even though the remote lookup finishes later.
        return true
    }

    override fun onUserPortraitLongClick(context: Context?, conversationType: Conversation.ConversationType?, userInfo: UserInfo?, targetId: String?): Boolean {
        return false
    }

    override fun onMessageClick(context: Context?, view: View?, message: Message?): Boolean {
        return false
    }

    override fun onMessageLinkClick(context: Context?, link: String?, message: Message?): Boolean {
        return false
    }

    override fun onMessageLongClick(context: Context?, view: View?, message: Message?): Boolean {
        return false
    }

    /**
     * 从接口取信息,然后补充到融云的用户信息
     */
    class ConversationUserInfoCallback(private val userId: String, private val type: Conversation.ConversationType?, private val targetId: String?) : BaseObserver<BaseBean<ChatGroupUserInfoResultBody>>() {
        /**
         * A missing name falls back to "用户" plus the id, so id 42 with no busiName shows as
         * "用户42". A missing portrait becomes an empty Uri.
         */
        override fun onNext(element: BaseBean<ChatGroupUserInfoResultBody>) {
            val name = element.data?.busiName ?: "用户$userId"
            val portrait = element.data?.shopsPortrait ?: ""
            val userInfo = UserInfo(userId, name, Uri.parse(portrait))
            RongIM.getInstance().refreshUserInfoCache(userInfo)
            // 群聊时同时刷新群信息
            if (type == Conversation.ConversationType.GROUP) {
                // The returned group is discarded. The call is made only so the provider can
                // refresh group data; IMGroupInfoProvider, for instance, fetches asynchronously
                // and returns null.
                RongContext.getInstance().groupInfoProvider.getGroupInfo(targetId)
            }
        }

        /**
         * Errors are swallowed, so the SDK keeps whatever user data it already had.
         */
        override fun onError(e: Throwable) {
        }
    }
}
