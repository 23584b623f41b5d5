/*
 * Builds and posts one notification under the given id. On Android O and later it first registers
 * the "message" channel, because builders there need a channel id; older versions use the
 * deprecated builder without a channel.
 */
package com.prinonix.merchant.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

/**
 * Posts a message notification that opens pendingIntent and clears itself when tapped.
 */
object NotificationHelper {
    private const val CHANNEL_ID = "message"

    @JvmStatic
    fun showNotification(context: Context, id: Int, icon: Int, title: String, content: String,
                         ticker: String, pendingIntent: PendingIntent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT))
            Notification.Builder(context, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
        // An empty ticker is left unset.
        if (ticker.isNotEmpty()) builder.setTicker(ticker)
        // Posting with an id already in use replaces that notification.
        manager.notify(id, builder.build())
    }
}
