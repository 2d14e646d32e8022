// Stand-in for the Cast SDK's SessionProvider (Cast needs a device; the SDK is not on this build's
// class path): an extra session category an OptionsProvider may offer.
package com.google.android.gms.cast.framework

import android.content.Context

abstract class SessionProvider(val context: Context, val category: String)
