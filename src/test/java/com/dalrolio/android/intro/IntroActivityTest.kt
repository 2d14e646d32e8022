package com.dalrolio.android.intro

import android.view.View
import com.dalrolio.android.AppTest
import com.dalrolio.android.ui.intro.IntroActivity
import kotlinx.android.synthetic.main.activity_intro.*
import com.dalrolio.android.ui.base.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class IntroActivityTest : AppTest() {

    @Test
    fun launchWithNothingStoredShowsTheSignInForm() {
        val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        idle()

        assertEquals(View.VISIBLE, activity.intro_sign_in_email.visibility)
        assertEquals(View.VISIBLE, activity.intro_sign_in_password.visibility)
        assertEquals(View.VISIBLE, activity.intro_btn_sign_in.visibility)
        assertEquals(View.GONE, activity.intro_sign_in_progress.visibility)
    }

    @Test
    fun storedSessionGoesStraightToMain() {
        signIn()
        val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()

        waitFor("MainActivity") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
