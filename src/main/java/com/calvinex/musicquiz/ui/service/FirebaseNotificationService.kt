/*
 * Turns incoming Firebase Cloud Messaging notifications into system notifications that open
 * HomeActivity when tapped, and passes each refreshed messaging token to FirebaseTask.
 * onMessageReceived reads the title and body and wraps a HomeActivity intent in a one-shot
 * PendingIntent. It then builds the notification, registers the channel on Android O and later,
 * and posts it. onNewToken only forwards the new token.
 */
package com.calvinex.musicquiz.ui.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.calvinex.musicquiz.R
import com.calvinex.musicquiz.model.quiz2.FirebaseTask
import com.calvinex.musicquiz.ui.activity.HomeActivity

class FirebaseNotificationService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)

        // Messages that carry only a data payload have no notification part, so they are dropped
        // here and nothing is shown for them.
        if (message?.notification == null) return

        val title = message.notification?.title
        val body = message.notification?.body
        val intent = Intent(this, HomeActivity::class.java)
        // NEW_TASK combined with CLEAR_TASK makes a tap start HomeActivity as the root of a fresh
        // task. Any activities already in the app's task are discarded.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder =
            NotificationCompat.Builder(
                this,
                getString(R.string.default_notification_channel)
            )
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.ic_stat_icon)
                .setContentIntent(pendingIntent)
                .build()

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel id is the same string given to the builder. From Android O on, a
            // notification on an unregistered channel is not shown. Creating a channel whose id
            // already exists does not add a second one.
            val channel = NotificationChannel(
                getString(R.string.default_notification_channel),
                "Game Alert",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = "Alerts you about game events"
            notificationManager.createNotificationChannel(channel)
        }
        // The fixed id 0 makes each new message replace the notification already on screen instead
        // of stacking beside it.
        notificationManager.notify(0, notificationBuilder)
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        FirebaseTask.instance.refreshToken(token!!, this)
    }
}
