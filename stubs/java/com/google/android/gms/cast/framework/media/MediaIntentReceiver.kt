// Stand-in for the Cast SDK's MediaIntentReceiver (Cast needs a device; the SDK is not on this
// build's class path): carries out the cast notification's actions on the current session.
package com.google.android.gms.cast.framework.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.cast.framework.CastContext

open class MediaIntentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val sessionManager = CastContext.existingInstance(context)?.sessionManager ?: return
        val client = sessionManager.currentCastSession?.remoteMediaClient
        when (intent?.action) {
            ACTION_TOGGLE_PLAYBACK -> client?.togglePlayback()
            ACTION_SKIP_NEXT -> client?.queueNext(null)
            ACTION_SKIP_PREV -> client?.queuePrev(null)
            ACTION_STOP_CASTING -> sessionManager.endCurrentSession(true)
        }
    }

    companion object {
        const val ACTION_TOGGLE_PLAYBACK = "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK"
        const val ACTION_SKIP_NEXT = "com.google.android.gms.cast.framework.action.SKIP_NEXT"
        const val ACTION_SKIP_PREV = "com.google.android.gms.cast.framework.action.SKIP_PREV"
        const val ACTION_STOP_CASTING = "com.google.android.gms.cast.framework.action.STOP_CASTING"
    }
}
