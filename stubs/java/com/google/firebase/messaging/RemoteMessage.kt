// Stand-in for Firebase Messaging's RemoteMessage (the served versions need AndroidX, Play
// services and Google's servers): built from a push intent's extras; "gcm.notification.title"/
// "gcm.notification.body" make the notification, other string extras (not "google."/"gcm."
// keys, "from", "collapse_key", "message_type") are the data.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(bundle: Bundle) {
    class Notification(val title: String?, val body: String?) {
        override fun toString() = "Notification(title=$title, body=$body)"
    }

    val from: String? = bundle.getString("from")

    val data: Map<String, String> = bundle.keySet()
        .filterNot { it.startsWith("google.") || it.startsWith("gcm.") || it in RESERVED }
        .mapNotNull { key -> (bundle.get(key) as? String)?.let { key to it } }
        .toMap()

    val notification: Notification? = bundle.getString("gcm.notification.title").let { title ->
        val body = bundle.getString("gcm.notification.body")
        if (title == null && body == null) null else Notification(title, body)
    }

    override fun toString() = "RemoteMessage(from=$from, data=$data, notification=$notification)"

    private companion object {
        val RESERVED = setOf("from", "collapse_key", "message_type")
    }
}
