// Stand-in for Firebase Analytics (the served versions need AndroidX, Play services and Google's
// servers): each event is written to logcat, tag "FirebaseAnalytics", as
// "event <name> {k=v, ...} user=<id>" with the keys sorted.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor(val context: Context) {
    @Volatile
    var currentUserId: String? = null
        private set

    fun setUserId(id: String?) {
        currentUserId = id
        Log.i(TAG, "user $id")
    }

    fun logEvent(name: String, params: Bundle?) {
        val values = params?.keySet()?.sorted()?.joinToString(", ", "{", "}") { "$it=${params.get(it)}" } ?: "{}"
        Log.i(TAG, "event $name $values user=$currentUserId")
    }

    companion object {
        const val TAG = "FirebaseAnalytics"
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics {
            val app = context.applicationContext ?: context
            instance?.let { if (it.context === app) return it }
            return FirebaseAnalytics(app).also { instance = it }
        }
    }
}
