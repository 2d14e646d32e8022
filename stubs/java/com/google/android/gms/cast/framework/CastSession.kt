// Stand-in for the Cast SDK's CastSession (Cast needs a device; the SDK is not on this build's
// class path): a session with a simulated receiver, connected while SessionManager holds it.
package com.google.android.gms.cast.framework

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import java.util.UUID

class CastSession(val deviceName: String = "Cast receiver", val sessionId: String = UUID.randomUUID().toString()) {
    private val client = RemoteMediaClient()

    var isConnected: Boolean = false
        internal set

    /** Null unless connected, as with a real session. */
    val remoteMediaClient: RemoteMediaClient? get() = if (isConnected) client else null

    internal fun end() {
        isConnected = false
        client.release()
    }
}
