package com.dalrolio.android.intro

import android.view.View
import com.dalrolio.android.AppTest
import com.dalrolio.android.ui.intro.IntroActivity
import kotlinx.android.synthetic.main.activity_intro.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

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
}
