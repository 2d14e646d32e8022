// Stand-in for the Cast SDK's CastContext (Cast needs a device; the SDK is not on this build's
// class path): built once per Application from the OptionsProvider named by the manifest's
// meta-data OPTIONS_PROVIDER_CLASS_NAME; keeps its CastOptions and a SessionManager.
package com.google.android.gms.cast.framework

import android.content.Context
import android.content.pm.PackageManager

class CastContext private constructor(val context: Context, val castOptions: CastOptions, val additionalSessionProviders: List<SessionProvider>) {
    val sessionManager = SessionManager()

    companion object {
        const val OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME"
        private var shared: CastContext? = null

        @JvmStatic
        @Synchronized
        fun getSharedInstance(context: Context): CastContext {
            existingInstance(context)?.let { return it }
            val app = context.applicationContext ?: context
            val meta = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
            val name = meta?.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY)
                ?: throw IllegalStateException("The manifest must name an OptionsProvider in meta-data $OPTIONS_PROVIDER_CLASS_NAME_KEY")
            val provider = Class.forName(name).getDeclaredConstructor().newInstance() as OptionsProvider
            return CastContext(app, provider.getCastOptions(app), provider.getAdditionalSessionProviders(app).orEmpty())
                .also { shared = it }
        }

        /** The shared instance if one was built for this context's Application, else null. */
        @JvmStatic
        @Synchronized
        fun existingInstance(context: Context): CastContext? =
            shared?.takeIf { it.context === (context.applicationContext ?: context) }
    }
}
