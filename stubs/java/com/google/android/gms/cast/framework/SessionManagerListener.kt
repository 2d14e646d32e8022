// Stand-in for the Cast SDK's SessionManagerListener (Cast needs a device; the SDK is not on this
// build's class path): session lifecycle callbacks.
package com.google.android.gms.cast.framework

interface SessionManagerListener<T> {
    fun onSessionStarting(session: T?)
    fun onSessionStarted(session: T?, sessionId: String?)
    fun onSessionStartFailed(session: T?, error: Int)
    fun onSessionEnding(session: T?)
    fun onSessionEnded(session: T?, error: Int)
    fun onSessionResuming(session: T?, sessionId: String?)
    fun onSessionResumed(session: T?, wasSuspended: Boolean)
    fun onSessionResumeFailed(session: T?, error: Int)
    fun onSessionSuspended(session: T?, reason: Int)
}
