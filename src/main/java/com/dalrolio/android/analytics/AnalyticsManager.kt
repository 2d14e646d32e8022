/*
 * Passes analytics events to a list of handlers, seeded in init with a single Firebase handler.
 * logEvent reads the current user's email from the datastore on the calling thread. An AsyncTask
 * then hands the tracker and that id to each handler in the background. There, any handler
 * exception is logged and swallowed so the remaining handlers still run. Login and logout notices
 * go to the handlers directly on the caller's thread.
 */
package com.dalrolio.android.analytics

import android.content.Context
import android.os.AsyncTask
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.models.wp.MblUser
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * A class for passing analytic events to various handlers
 */
class AnalyticsManager(context: Context, val datastore: Datastore) {

    /**
     * Public and mutable, so handlers added later also get events; the background task receives
     * this same list, not a copy.
     */
    val handlers: MutableList<AnalyticsHandler> = mutableListOf()

    init {
        handlers.add(FirebaseAnalyticsHandler(context))
    }

    /**
     * Receives analytic events and login state changes
     */
    interface AnalyticsHandler {
        fun logEvent(tracker: AnalyticsTracker, userId: String?)
        fun onLogin(user: MblUser)
        fun onLogout()
    }

    fun logEvent(tracker: AnalyticsTracker) {
        // Hand the event to the handlers on a background thread
        TrackerEventTask(handlers).execute(TrackerEvent(tracker, getUserId()))
    }

    fun onLogin(user: MblUser) {
        handlers.forEach { it.onLogin(user) }
    }

    fun onLogout() {
        handlers.forEach { it.onLogout() }
    }

    /**
     * Read at call time, so the id matches whoever is stored when the event is logged; null if
     * there is no user or email.
     */
    private fun getUserId(): String? {
        val user = datastore.mblUser
        return user?.email?.toString()
    }

    // Data container for assigning tracker and user id
    private data class TrackerEvent(val tracker: AnalyticsTracker, val userId: String?)

    private class TrackerEventTask(val handlers: List<AnalyticsHandler>) : AsyncTask<TrackerEvent, Unit, Unit>() {

        override fun doInBackground(vararg params: TrackerEvent?) {
            // Null entries in the vararg array are skipped rather than failing.
            params.forEach { event ->
                event?.let {
                    handlers.forEach { handler ->
                        try {
                            handler.logEvent(it.tracker, it.userId)
                        } catch (e: Exception) {
                            DalroLioApp.logThrowable(e)
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val EVENT_APP_LOGIN = "app login"
        const val EVENT_APP_LAUNCH = "app launch"
        const val EVENT_APP_DOWNLOAD = "app download"

        // Video events
        const val EVENT_VIDEO_DOWNLOAD = "video download"
        const val EVENT_STARTED_VIDEO = "started video"
        const val EVENT_FINISHED_VIDEO = "finished video"
        const val EVENT_STOPPED_VIDEO = "stopped video"

        @Retention(AnnotationRetention.SOURCE)
        annotation class AnalyticsEvent
    }
}
