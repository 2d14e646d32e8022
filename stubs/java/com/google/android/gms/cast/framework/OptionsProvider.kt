// Stand-in for the Cast SDK's OptionsProvider (Cast needs a device; the SDK is not on this build's
// class path): the app's class that CastContext instantiates for its options.
package com.google.android.gms.cast.framework

import android.content.Context

interface OptionsProvider {
    fun getCastOptions(context: Context?): CastOptions
    fun getAdditionalSessionProviders(context: Context?): List<SessionProvider>?
}
