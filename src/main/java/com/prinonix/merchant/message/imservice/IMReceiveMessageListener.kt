/*
 * Turns incoming IM messages into system notifications. onReceived chooses the system or chat
 * style by conversation type: system, private and group conversations produce a notification, and
 * any other type produces none. showNotification uses the text message's extra as the title and
 * its content as the body, with a fallback text for each kind of message. It posts under the fixed
 * id 1001. buildPendingIntent makes a tap open the system message screen or the main screen.
 */
package com.prinonix.merchant.message.imservice

import android.app.PendingIntent
import android.content.Intent
import com.prinonix.merchant.index.MainActivity
import com.prinonix.merchant.message.systemmessage.SystemMessageActivity
import com.prinonix.merchant.utils.AppHelper
import com.prinonix.merchant.utils.NotificationHelper
import com.raldaro.toolslib.BaseApplication
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

/**
 * 接受消息的监听器
 */
class IMReceiveMessageListener : RongIMClient.OnReceiveMessageListener {

    /**
     * PendingIntent的请求码
     */
    val REQUEST_CODE = 23

    /**
     * 处理收到的消息
     */
    override fun onReceived(message: Message, left: Int): Boolean {

        // Logs the whole message serialized with Gson before any filtering.
        Logger.d(Gson().toJson(message))

        if (message.conversationType == Conversation.ConversationType.SYSTEM) {
            Logger.d("system build notify")
            // 系统消息的通知
            showNotification(message, true)
        } else if (message.conversationType == Conversation.ConversationType.PRIVATE
                || message.conversationType == Conversation.ConversationType.GROUP) {
            // 聊天消息的通知
            Logger.d("private build notify")
            showNotification(message, false)
        }

        // True is returned on every path, whether or not a notification was built.
        return true
    }

    /**
     * 显示通知
     */
    private fun showNotification(message: Message, isSystemMessage: Boolean) {
        try {
            val context = BaseApplication.getContext()
            val pendingIntent = buildPendingIntent(isSystemMessage)
            // Non-text content throws at once; the catch below logs it, so only TextMessage
            // content ever produces a notification.
            val extra: String? = if (message.content !is TextMessage) {
                throw NullPointerException()
            } else {
                (message.content as TextMessage).extra
            }
            // This check cannot fail on its own, because non-text content has already thrown
            // above.
            val content: String? = if (message.content !is TextMessage) {
                throw NullPointerException()
            } else {
                (message.content as TextMessage).content
            }

            // extra作为通知标题,内容作为通知正文,为空时使用默认文字
            val realExtra: String = extra.let {
                // A system message with a null or empty extra gets the title "系统消息", and a chat
                // message gets "聊天消息".
                if (extra == null || extra.isEmpty()) {
                    if (isSystemMessage) "系统消息" else "聊天消息"
                } else {
                    extra
                }
            }
            val realContent: String = content.let {
                // An empty body falls back to a text matching the message kind, like the title.
                if (content == null || content.isEmpty()) {
                    if (isSystemMessage) "您有一条新系统消息" else "您有一条新聊天消息"
                } else {
                    content
                }
            }

            // Every notification uses id 1001 and passes an empty string for the helper's sixth
            // argument.
            NotificationHelper.showNotification(context, 1001, AppHelper.getIcon(context), realExtra, realContent, "", pendingIntent)
        } catch (exception: Exception) {
            // Every exception, including the one thrown on purpose for non-text content, is logged
            // and dropped.
            Logger.e(exception.toString())
        }

    }

    /**
     * 构造PendingIntent
     */
    private fun buildPendingIntent(isSystemMessage: Boolean = false): PendingIntent {
        val context = BaseApplication.getContext()
        // System messages open SystemMessageActivity, and chat messages open MainActivity.
        val intent = Intent(context, if (isSystemMessage) SystemMessageActivity::class.java else MainActivity::class.java)
        /**
         * 下面的方式避免后台重新创建activity
         */
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Both targets share request code 23, but their intents differ by component, so each
        // target keeps its own PendingIntent. FLAG_UPDATE_CURRENT reuses an existing one for the
        // same target.
        return PendingIntent.getActivity(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
