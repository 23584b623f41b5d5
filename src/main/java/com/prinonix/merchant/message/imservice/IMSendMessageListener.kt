package com.prinonix.merchant.message.imservice

import com.google.gson.Gson
import com.orhanobut.logger.Logger
import io.rong.imkit.RongIM
import io.rong.imlib.model.Message

/**
 * 发送消息的监听器
 */
class IMSendMessageListener : RongIM.OnSendMessageListener {

    /**
     * 处理需要发送的消息。
     * @param message 需要发送的消息
     * @return 处理后的消息。
     */
    override fun onSend(message: Message): Message {

        // Only logs the outgoing message; it is returned unchanged, so sending goes on as normal.
        Logger.d(Gson().toJson(message))

        return message
    }

    /**
     * 消息在 SDK 中发送完成的状态的回调。
     * @param message 发送完成的消息状体
     * @param code 标识发送成功或失败的状态码。
     * @return 发送状态。
     */
    override fun onSent(message: Message?, code: RongIM.SentMessageErrorCode?): Boolean {

        // Returning false leaves the SDK's own handling of the send result in place.
        return false
    }
}
