/*
 * Turns each incoming Firebase Cloud Messaging message into a local notification that opens
 * MainActivity. onMessageReceived takes the text from the data payload first and uses the
 * notification payload only when the data map is empty, then hands it to sendNotification, which
 * builds the notification, registers the channel on Android 8 and later, and posts it.
 */
package com.dalrolio.android.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dalrolio.android.R
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.ui.base.MainActivity

class DalroLioMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        // Check if message contains a data payload.
        remoteMessage?.let {
            DalroLioApp.log("Firebase remote message received $it")
            // A non-empty data map wins even without a "message" key; sendNotification then
            // receives null and posts nothing, so any notification body is ignored.
            if (it.data.isNotEmpty()) {
                sendNotification(it.data["message"], it.data["header"])
            } else if (it.notification?.body != null && it.notification?.body?.isNotBlank() == true) {
                sendNotification(it.notification?.body, it.notification?.title)
            }
        }
    }


    private fun sendNotification(message: String?, header: String?, deeplink: String? = null) {
        message?.let {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Request code 0 is shared by every notification this service posts, and FLAG_ONE_SHOT
            // lets the pending intent fire only once.
            val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)
            val ringtoneSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notification = NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .setContentTitle(header ?: getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(ringtoneSoundUri)
                    .setContentIntent(pendingIntent)

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

            // Channels exist only from API 26; creating a channel whose id already exists does not
            // change its sound or importance, so changed settings need a new channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(getString(R.string.default_notification_channel_id), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
                channel.setSound(ringtoneSoundUri, AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build())
                notificationManager?.createNotificationChannel(channel)
            }

            // The fixed id 0 makes each new message replace the previous notification instead of
            // stacking.
            notificationManager?.notify(0, notification.build())
        }
    }
}
