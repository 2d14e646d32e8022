/*
 * One test checks three events in order: a launch with no user, a login once sign-in and the first
 * app-data complete, and a second launch carrying the stored user. Each wait matches the exact log
 * line, including the empty map of the anonymous event.
 */
package com.dalrolio.android.analytics

import com.dalrolio.android.AppTest
import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.ui.intro.IntroActivity
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

/** Events reach the Firebase stand-in (which logs them) through AnalyticsManager and FirebaseAnalyticsHandler. */
class AnalyticsTest : AppTest() {

    @Test
    fun launchAndFirstAppDataAfterSignInAreLogged() {
        Robolectric.buildActivity(IntroActivity::class.java).setup()
        waitFor("anonymous launch") { events().contains("event app_launch {} user=null") }

        signIn()
        get<WpApiRepository>().forceGetAppData().blockingAwait()
        waitFor("login") { events().contains("event app_login {email=$EMAIL, userId=$EMAIL} user=$EMAIL") }

        Robolectric.buildActivity(IntroActivity::class.java).setup()
        waitFor("launch with the stored user") { events().contains("event app_launch {email=$EMAIL, userId=$EMAIL} user=$EMAIL") }
    }

    /**
     * Returns every message logged under the FirebaseAnalytics tag so far, so earlier events stay
     * in the list.
     */
    private fun events() = ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).map { it.msg }

    private companion object {
        const val EMAIL = "demo@dalrolio.test"
    }
}
