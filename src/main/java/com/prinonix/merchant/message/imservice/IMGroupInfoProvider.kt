/*
 * Answers the IM SDK's group-info lookups by returning null and, for a non-empty id, fetching the
 * group from the merchant service on an io thread. GroupInfoCallback then builds a Group from the
 * response on the main thread and pushes it into the SDK's group cache. The data therefore reaches
 * the SDK after the lookup has returned, not through its return value.
 */
package com.prinonix.merchant.message.imservice

import android.net.Uri
import com.prinonix.merchant.api.body.ChatGroupInfoResultBody
import com.prinonix.merchant.network.ApiServices
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.rong.imkit.RongIM
import io.rong.imlib.model.Group

/**
 * IM群信息回调
 */
class IMGroupInfoProvider : RongIM.GroupInfoProvider {
    override fun getGroupInfo(groupId: String?): Group? {
        Logger.d("IMGroupInfoProvider-get group info:" + groupId)
        // A null or empty id sends no request.
        if (groupId != null && groupId != "") {
            ApiServices()
                    .merchantService
                    .getChatGroupInfo(groupId)
                    .compose(ResponseTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(GroupInfoCallback())
        }


        // Null is returned both when the id is empty and when a fetch has just been started.
        return null
    }

    /**
     * 从接口取群信息,然后补充到融云的群信息
     */
    class GroupInfoCallback : BaseObserver<BaseBean<ChatGroupInfoResultBody>>() {
        override fun onNext(element: BaseBean<ChatGroupInfoResultBody>) {
            // Every field is read through a nullable body, so an empty response still refreshes
            // the cache with null values; a missing portrait becomes an empty Uri.
            val groupInfo = Group(element.data?.groupId, element.data?.memNickname, Uri.parse(element.data?.memPortrait ?: ""))
            RongIM.getInstance().refreshGroupInfoCache(groupInfo)
        }
    }
}
