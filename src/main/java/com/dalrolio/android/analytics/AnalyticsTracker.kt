package com.dalrolio.android.analytics

/**
 * Anything that tracks an event
 */
interface AnalyticsTracker {
    /**
     * Handlers may rewrite this key before sending, for example replacing spaces.
     */
    val eventKey: String
    val eventData: Map<String, String>
}
