package com.dalrolio.android.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalrolio.android.models.wp.MblUser
import java.util.Locale

/**
 * This class is used to parse and pass events to the firebase analytics
 */
class FirebaseAnalyticsHandler(context: Context): AnalyticsManager.AnalyticsHandler {

    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun logEvent(tracker: AnalyticsTracker, userId: String?) {
        trackGenericEvent(tracker, userId)
    }

    override fun onLogin(user: MblUser) {
        firebaseAnalytics.setUserId(user.email)
    }

    override fun onLogout() {
    }

    /**
     * Build the event data from the event tracker
     */
    private fun getEventData(tracker: AnalyticsTracker, userId: String?): Bundle {
        val params = Bundle()
        tracker.eventData.entries.forEach {
            val key = it.key
            val value = it.value
            // Only spaces in keys become underscores; values are sent unchanged.
            params.putString(key.replace(" ", "_"), value)
        }

        // Handlers receive a null userId when no user is stored, and the parameter is then left
        // out.
        if(userId != null) {
            params.putString("userId", userId)
        }

        return params
    }


    /**
     * Track an event that has not special parameters
     */
    private fun trackGenericEvent(tracker: AnalyticsTracker, userId: String?) {
        // Gives "started_video" for "started video", with case set by the default locale.
        val eventName = tracker.eventKey.toLowerCase(Locale.getDefault()).replace(" ", "_")
        // Runs for every event, so it replaces the id set by onLogin, including with null.
        firebaseAnalytics.setUserId(userId)
        firebaseAnalytics.logEvent(eventName, getEventData(tracker, userId))
    }
}
