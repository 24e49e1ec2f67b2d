/*
 * Receives Firebase Cloud Messaging traffic and turns it into system notifications and Adjust
 * tracking. Each incoming message goes to sendNotification. That method picks a tap target from
 * the data payload, wraps it in a PendingIntent, creates the notification channel on Android O and
 * later, and posts the notification. Each new registration token goes to Adjust both as a tracked
 * event with a user_uuid parameter and as the push token.
 */
package com.rennofen.realcarsarenapro.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.rennofen.realcarsarenapro.R
import com.rennofen.realcarsarenapro.activities.LauncherActivity
import com.rennofen.realcarsarenapro.singletones.Constants
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FCMService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Both parts are passed on, so a message carrying only data still posts a notification,
        // with an empty title and body.
        sendNotification(remoteMessage.notification, remoteMessage.data)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val adjustEvent = AdjustEvent("l2r9a4")
        adjustEvent.addCallbackParameter("eventValue", token)
        adjustEvent.addCallbackParameter("user_uuid", Constants.generateUserUUID(this))
        Adjust.trackEvent(adjustEvent)
        Adjust.setPushToken(token, this)
    }

    private fun sendNotification(
        notification: RemoteMessage.Notification?,
        data: Map<String, String?>?
    ) {
        var intent: Intent
        // Only action_id "1" with a deeplink opens it. Any other value, a missing action_id or
        // deeplink, or missing data opens LauncherActivity.
        if (data != null) {
            val actionId = data["action_id"]
            val deeplink = data["deeplink"]
            if (actionId != null && actionId.equals("1", ignoreCase = true) && deeplink != null) {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplink))
                // NEW_TASK is needed because the activity starts from a service, not from an
                // activity; CLEAR_TASK clears the task that handles the deeplink before it opens.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            } else {
                intent = Intent(this, LauncherActivity::class.java)
            }
        } else {
            intent = Intent(this, LauncherActivity::class.java)
        }
        // Empty strings are used when the message has no notification part; if the part exists but
        // lacks a title or body, that value becomes null.
        var notificationTitle: String? = ""
        var notificationBody: String? = ""
        if (notification != null) {
            notificationTitle = notification.title
            notificationBody = notification.body
        }
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        val channelId = "1"
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setContentTitle(notificationTitle)
            .setContentText(notificationBody)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setSmallIcon(R.mipmap.ic_launcher_round)
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps its first importance, light and
            // vibration settings, so these values apply only the first time.
            val channel = NotificationChannel(
                channelId,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = CHANNEL_DESC
            channel.setShowBadge(true)
            channel.canShowBadge()
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            // Durations in milliseconds alternate off and on: wait 100, vibrate 200, wait 300,
            // vibrate 400, wait 500.
            channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500)
            notificationManager.createNotificationChannel(channel)
        }
        // The id is fixed at 0, so each message replaces the notification still shown from the
        // previous one.
        notificationManager.notify(0, notificationBuilder.build())
    }

    companion object {
        private const val CHANNEL_DESC = "FirebaseService"
        private const val CHANNEL_NAME = "FCM"
    }
}
