/*
 * Sets up the application on creation, in this order: the visibility tracker, crash reporting,
 * Koin dependency injection, the Branch SDK, and default font interception. The companion holds
 * process-wide state: a crash-logging helper, a flag that logout resets, and a map of String keys
 * to Long values.
 */
package com.dalrolio.android.app

import android.support.multidex.MultiDexApplication
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.dalrolio.android.BuildConfig
import com.dalrolio.android.R
import com.dalrolio.android.koin.AppModule
import com.dalrolio.android.koin.AuthApiModule
import com.dalrolio.android.koin.PresenterModule
import com.dalrolio.android.koin.WpApiModule
import com.dalrolio.android.utils.NoNetworkConnectionException
import io.branch.referral.Branch
import io.fabric.sdk.android.Fabric
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import org.koin.android.ext.android.startKoin
import org.koin.log.EmptyLogger

class DalroLioApp : MultiDexApplication() {

    private val appLifecycleHandler = AppLifecycleHandler()

    companion object {
        val LOG_TAG = "MBL"
        fun log(message: String) {
        }

        // Sends non-null throwables to Crashlytics but skips NoNetworkConnectionException, so loss
        // of connectivity is not reported as a crash.
        fun logThrowable(t: Throwable?, tag: String = LOG_TAG) {
            if (t != null && t !is NoNetworkConnectionException) {
                CrashlyticsCore.getInstance().logException(t)
            }
        }

        // Datastore.logout sets this back to false.
        var firebaseTokenSavedThisSession = false
        val videoPlaybackLocationMap = HashMap<String, Long>()
    }

    override fun onCreate() {
        super.onCreate()
        // Registered in onCreate, before any activity can start, so the visibility count sees
        // every start and stop.
        registerActivityLifecycleCallbacks(appLifecycleHandler)
        Fabric.with(this, Crashlytics())
        // Release builds pass an empty logger to silence Koin. Other builds load the same four
        // modules with Koin's default logger.
        if (BuildConfig.BUILD_TYPE == "release") {
            startKoin(this, listOf(AppModule.getModule(), AuthApiModule.getModule(), PresenterModule.getModule(), WpApiModule.getModule()), logger = EmptyLogger())
        } else {
            startKoin(this, listOf(AppModule.getModule(), AuthApiModule.getModule(), PresenterModule.getModule(), WpApiModule.getModule()))
        }
        initIntegrations()
        // Wraps view inflation so text gets the regular font from resources, unless a view's
        // fontPath attribute names another font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.font_regular))
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build())

    }

    private fun initIntegrations() {
        // Initialize the Branch SDK
        if (BuildConfig.BUILD_TYPE != "release") {
            Branch.enableLogging()
        }
        Branch.getAutoInstance(this)
    }

    /** Will be false when the user leaves the application and back to true again when the user returns */
    fun isApplicationVisible() = appLifecycleHandler.isApplicationVisible()


}
