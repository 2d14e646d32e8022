/*
 * Feeds messages to `DalroLioMessagingService` as start intents whose extras are the payload, then
 * reads what the notification manager holds. Each message is read from either `message`/`header`
 * or `gcm.notification.body`/`gcm.notification.title`. The
 * `notificationPayloadAndPayloadsWithoutHeaderOrMessage` test calls `single()` after each message,
 * which shows that a later notification replaces the earlier one.
 */
package com.dalrolio.android.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.dalrolio.android.AppTest
import com.dalrolio.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MessagingTest : AppTest() {

    private val notifications get() =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    private fun receive(vararg extras: Pair<String, String>) {
        val intent = Intent(app, DalroLioMessagingService::class.java)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        // Creates the service and delivers the intent through `onStartCommand`, the path a
        // received message takes here.
        Robolectric.buildService(DalroLioMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    private fun Notification.titleAndText() =
        extras.getCharSequence(Notification.EXTRA_TITLE).toString() to extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun dataPayloadPostsANotificationOnTheDefaultChannel() {
        receive("message" to "New course online", "header" to "Dalrolio news")

        val notification = notifications.single()
        assertEquals("dalrolio_default", notification.channelId)
        assertEquals("Dalrolio news" to "New course online", notification.titleAndText())
    }

    @Test
    fun notificationPayloadAndPayloadsWithoutHeaderOrMessage() {
        // A header with no message text posts nothing.
        receive("header" to "No message")
        assertTrue(notifications.isEmpty())

        receive("gcm.notification.title" to "Edit ready", "gcm.notification.body" to "Your edit is ready")
        assertEquals("Edit ready" to "Your edit is ready", notifications.single().titleAndText())

        receive("message" to "Hello")
        // Without a header, the title falls back to `app_name`.
        assertEquals(app.getString(R.string.app_name) to "Hello", notifications.single().titleAndText())
    }
}
