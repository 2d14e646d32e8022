/*
 * Holds a fixed event key and a mutable map that subclasses fill in their init blocks. Callers see
 * that same map only through the read-only eventData property.
 */
package com.dalrolio.android.analytics

/**
 * This class helps build a event key and map
 */
abstract class BaseTracker(private val _eventKey: String) : AnalyticsTracker {

    protected val _eventData: MutableMap<String, String> = mutableMapOf()

    override val eventData: Map<String, String>
        get() = _eventData


    override val eventKey: String
        get() = _eventKey

    companion object {
        const val KEY_EMAIL = "email"
        const val KEY_VIMEO_ID = "vimeoId"
        const val KEY_IS_STREAMED = "isStreamed"
    }
}
