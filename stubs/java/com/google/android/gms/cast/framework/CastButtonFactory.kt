// Stand-in for the Cast SDK's CastButtonFactory (Cast needs a device; the SDK is not on this
// build's class path): the route item shows only while a session is connected (no device can be
// discovered here); tapping it then stops casting.
package com.google.android.gms.cast.framework

import android.content.Context
import android.view.Menu
import android.view.MenuItem

object CastButtonFactory {
    @JvmStatic
    fun setUpMediaRouteButton(context: Context, menu: Menu?, menuResourceId: Int): MenuItem? {
        val item = menu?.findItem(menuResourceId) ?: return null
        val sessionManager = CastContext.existingInstance(context)?.sessionManager
        item.isVisible = sessionManager?.currentCastSession?.isConnected == true
        item.setOnMenuItemClickListener {
            sessionManager?.endCurrentSession(true)
            true
        }
        return item
    }
}
