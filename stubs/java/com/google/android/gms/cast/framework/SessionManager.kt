// Stand-in for the Cast SDK's SessionManager (Cast needs a device; the SDK is not on this build's
// class path): there is no device until the host calls startSession(); endCurrentSession() ends
// it. Listeners hear both, synchronously on the calling thread.
package com.google.android.gms.cast.framework

import android.util.Log

class SessionManager internal constructor() {
    private val listeners = LinkedHashSet<SessionManagerListener<CastSession>>()

    var currentCastSession: CastSession? = null
        private set

    fun addSessionManagerListener(listener: SessionManagerListener<CastSession>, sessionClass: Class<CastSession>) {
        listeners.add(listener)
    }

    fun removeSessionManagerListener(listener: SessionManagerListener<CastSession>, sessionClass: Class<CastSession>) {
        listeners.remove(listener)
    }

    /** Connects [session] (ending any current one) and tells the listeners. */
    fun startSession(session: CastSession = CastSession()): CastSession {
        endCurrentSession(true)
        each { it.onSessionStarting(session) }
        session.isConnected = true
        currentCastSession = session
        Log.i(TAG, "session ${session.sessionId} started on ${session.deviceName}")
        each { it.onSessionStarted(session, session.sessionId) }
        return session
    }

    /** Ends the current session, if any, and tells the listeners. */
    fun endCurrentSession(stopCasting: Boolean) {
        val session = currentCastSession ?: return
        each { it.onSessionEnding(session) }
        session.end()
        currentCastSession = null
        Log.i(TAG, "session ${session.sessionId} ended")
        each { it.onSessionEnded(session, 0) }
    }

    private fun each(action: (SessionManagerListener<CastSession>) -> Unit) = listeners.toList().forEach(action)

    private companion object {
        const val TAG = "CastSessionManager"
    }
}
