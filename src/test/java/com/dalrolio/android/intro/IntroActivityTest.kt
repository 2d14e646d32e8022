/*
 * Robolectric tests of `IntroActivity`, the sign-in screen. Without a stored session it shows the
 * form. A valid sign-in stores `authInfo` and `user` in `Datastore` and starts `MainActivity`. A
 * blank field is caught before any request is made, and a rejected password leaves the form up
 * with nothing stored. With a stored session it goes straight to `MainActivity` and finishes
 * itself, even when the network is down. Errors are read from the message view of the latest
 * dialog.
 */
package com.dalrolio.android.intro

import android.app.Dialog
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.dalrolio.android.AppTest
import com.dalrolio.android.R
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.ui.intro.IntroActivity
import kotlinx.android.synthetic.main.activity_intro.*
import com.dalrolio.android.ui.base.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class IntroActivityTest : AppTest() {

    @Test
    fun launchWithNothingStoredShowsTheSignInForm() {
        // Nothing is stored, so after the looper runs, the email, password and button are visible
        // and the progress indicator is hidden.
        val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        idle()

        assertEquals(View.VISIBLE, activity.intro_sign_in_email.visibility)
        assertEquals(View.VISIBLE, activity.intro_sign_in_password.visibility)
        assertEquals(View.VISIBLE, activity.intro_btn_sign_in.visibility)
        assertEquals(View.GONE, activity.intro_sign_in_progress.visibility)
    }

    @Test
    fun signInWithTheFormStoresTheSessionAndGoesToMain() {
        val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()

        activity.intro_sign_in_email.setText("demo@dalrolio.test")
        activity.intro_sign_in_password.setText("demo1234")
        activity.intro_btn_sign_in.performClick()

        // Sign-in runs off the main thread, so the test polls until some activity has been
        // started.
        waitFor("MainActivity") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val datastore = get<Datastore>()
        assertEquals(7, datastore.user!!.id)
        assertTrue(datastore.authInfo!!.accessToken.isNotEmpty())
    }

    @Test
    fun blankFieldOrWrongPasswordShowsItsErrorAndStaysOnTheForm() {
        val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        activity.intro_sign_in_email.setText("demo@dalrolio.test")

        // With the password still blank, the form is rejected on the device. The `/oauth/token`
        // count of 0 shows that no request was sent.
        activity.intro_btn_sign_in.performClick()
        idle()
        assertEquals(activity.getString(R.string.err_login_form), latestMessage())
        assertEquals(0, Backend.requestCount("/oauth/token"))

        activity.intro_sign_in_password.setText("wrong")
        activity.intro_btn_sign_in.performClick()
        // With a wrong password the server rejects the login. The different message, `err_login`,
        // arrives only after that answer.
        waitFor("err_login") { latestMessage() == activity.getString(R.string.err_login) }
        assertEquals(View.VISIBLE, activity.intro_btn_sign_in.visibility)
        assertNull(shadowOf(activity).peekNextStartedActivity())
        // A rejected login stores no session.
        assertNull(get<Datastore>().authInfo)
    }

    @Test
    fun storedSessionGoesStraightToMain() {
        // Stores a real session first, so the activity finds one as it starts.
        signIn()
        val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()

        waitFor("MainActivity") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Besides starting `MainActivity`, the intro screen finishes itself.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun storedSessionGoesToMainWithoutNetwork() {
        signIn()
        // With no active network info, `LiveNetworkMonitor` reports that it is not connected.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Clears the counts that `signIn()` left, including its own `users/me` call, so only
        // requests made by the activity are counted.
        Backend.resetRequestCounts()
        val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()

        waitFor("MainActivity") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Offline, the stored user is used and not fetched again.
        assertEquals(0, Backend.requestCount("/wp-json/wp/v2/users/me"))
    }

    /**
     * `android.R.id.message` is the message view of a platform alert dialog. The result is null
     * when no dialog has been shown.
     */
    private fun latestMessage(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
