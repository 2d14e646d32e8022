/*
 * Exercises the account tab of MainActivity against the backend the base class starts. Each test
 * signs in first, then reads the tab's views, clicks its rows and inspects the intents Robolectric
 * records; the logout test follows the chain from the confirmation dialog through IntroActivity,
 * the delete service and the cleared stores.
 */
package com.dalrolio.android.account

import android.content.DialogInterface
import android.content.Intent
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrolio.android.AppTest
import com.dalrolio.android.BuildConfig
import com.dalrolio.android.R
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.models.DownloadedItem
import com.dalrolio.android.models.database.CategoryDao
import com.dalrolio.android.models.database.DownloadedItemDao
import com.dalrolio.android.models.database.EditDao
import com.dalrolio.android.models.database.ProductDao
import com.dalrolio.android.services.VideoDeleteService
import com.dalrolio.android.ui.acknowledgements.AcknowledgementsActivitiy
import com.dalrolio.android.ui.base.MainActivity
import com.dalrolio.android.ui.base.WebViewActivity
import com.dalrolio.android.ui.intro.IntroActivity
import com.dalrolio.android.utils.EnvironmentUtils
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_intro.*
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AccountTest : AppTest() {

    /** Opens MainActivity; its courses tab fetches app-data, which stores the user; then shows the account tab. */
    private fun openAccountTab(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The wait runs the main looper while the io threads answer and fails after the default
        // ten seconds if no user is stored.
        waitFor("app-data user") { get<Datastore>().mblUser != null }
        // idle() runs whatever the tab switch queued before any view is read.
        activity.bottom_navigation.setCurrentItem(MainActivity.POSITION_ACCOUNT)
        idle()
        return activity
    }

    private fun MainActivity.click(id: Int): Intent {
        findViewById<View>(id).performClick()
        // nextStartedActivity removes the recorded intent from the queue, so each click is read
        // once and in order; a click that starts nothing returns null.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun accountTabShowsTheUserAndOpensItsLinks() {
        signIn()
        get<Datastore>().downloadWifiOnly = false
        val activity = openAccountTab()

        assertEquals("Demo User", activity.findViewById<TextView>(R.id.account_username).text.toString())
        assertEquals("demo@dalrolio.test", activity.findViewById<TextView>(R.id.account_email).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<ImageView>(R.id.account_glitter_icon).visibility)

        val wifiOnly = activity.findViewById<SwitchCompat>(R.id.account_wifi_only_download_switch)
        assertFalse(wifiOnly.isChecked)
        // No idle is needed: the assert right after the click shows the switch writes the new
        // value to the Datastore at once.
        wifiOnly.performClick()
        assertTrue(get<Datastore>().downloadWifiOnly)

        val settings = activity.click(R.id.account_settings)
        assertEquals(WebViewActivity::class.java.name, settings.component!!.className)
        // The expected URL reads the token from the Datastore at assert time, so it matches
        // whatever signIn stored.
        assertEquals("${BuildConfig.DOMAIN_DEV}account?token=${get<Datastore>().accessToken}",
                settings.getStringExtra(WebViewActivity.EXTRA_WEB_URL))

        val terms = activity.click(R.id.account_terms)
        assertEquals("${BuildConfig.DOMAIN_DEV}terms", terms.getStringExtra(WebViewActivity.EXTRA_WEB_URL))

        // Contact goes through a chooser; the mail intent travels inside its EXTRA_INTENT.
        val chooser = activity.click(R.id.account_contact)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals("support@example.com", mail.data!!.schemeSpecificPart)
        assertEquals("App support", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        val acks = activity.click(R.id.account_ack)
        assertEquals(AcknowledgementsActivitiy::class.java.name, acks.component!!.className)
    }

    @Test
    fun glitterIconIsHiddenWithoutGlitterAccess() {
        signIn("empty@dalrolio.test", "empty1234")
        val activity = openAccountTab()

        assertEquals("Empty Account", activity.findViewById<TextView>(R.id.account_username).text.toString())
        assertEquals(View.GONE, activity.findViewById<ImageView>(R.id.account_glitter_icon).visibility)
    }

    @Test
    fun logoutAfterConfirmationClearsEverythingButTheEnvironment() {
        signIn()
        val datastore = get<Datastore>()
        datastore.downloadWifiOnly = false
        // Non-default sort and wifi-only values, plus a non-default environment written under the
        // raw preference key, let the asserts below tell reset settings from kept ones: logout
        // resets sort to 3 and wifi-only to true but keeps the environment.
        datastore.productSort = 0
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("MBL:Environment", EnvironmentUtils.ENV_STAGING).commit()
        val video = File(app.filesDir, "video/v1.mp4").apply { parentFile!!.mkdirs(); writeText("video") }
        // The file and its matching row give logout something to delete; the insert runs on an io
        // thread and blocks until done, since Room refuses queries on the main thread by default.
        Completable.fromAction {
            get<DownloadedItemDao>().insertDownloadedItem(DownloadedItem(videoId = "v1", videoQuality = 0, downloadPath = video.path))
        }.subscribeOn(Schedulers.io()).blockingAwait()
        val activity = openAccountTab()

        // Each call opens the menu action anew and returns the newest dialog, so the dialog from
        // the cancelled attempt is not reused.
        fun logoutDialog(): AlertDialog {
            assertTrue(activity.toolbar.menu.performIdentifierAction(R.id.menu_my_account_logout, 0))
            idle()
            return ShadowDialog.getLatestDialog() as AlertDialog
        }
        // Cancelling must leave everything in place: no activity starts, and the user and the
        // downloaded row remain.
        logoutDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("Demo User", datastore.mblUser!!.name)
        assertEquals(1, get<DownloadedItemDao>().getAllDownloadedItems().blockingFirst().size)

        logoutDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Logout completes asynchronously, so the test polls for the started intent instead of
        // reading it at once.
        waitFor("IntroActivity") { shadowOf(activity).peekNextStartedActivity() != null }
        val intro = shadowOf(activity).nextStartedActivity
        assertEquals(IntroActivity::class.java.name, intro.component!!.className)
        // Both flags must be set so the intro screen replaces the whole task and back cannot
        // return to the account tab.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            intro.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        assertTrue(activity.isFinishing)

        // Robolectric records the started service without running it; the test builds
        // VideoDeleteService from that intent and runs handleIntent on this thread, after which
        // the video directory is gone.
        Robolectric.buildIntentService(VideoDeleteService::class.java, shadowOf(app).nextStartedService).create().handleIntent()
        assertFalse(File(app.filesDir, "video").exists())
        assertTrue(get<ProductDao>().getAllProducts().blockingFirst().isEmpty())
        assertTrue(get<EditDao>().getAllEdits().blockingFirst().isEmpty())
        assertTrue(get<DownloadedItemDao>().getAllDownloadedItems().blockingFirst().isEmpty())
        assertTrue(get<CategoryDao>().getAllCategories().blockingFirst().isEmpty())
        assertNull(datastore.authInfo)
        assertNull(datastore.accessToken)
        assertNull(datastore.user)
        assertNull(datastore.mblUser)
        assertTrue(datastore.downloadWifiOnly)
        assertEquals(3, datastore.productSort)
        assertEquals(EnvironmentUtils.ENV_STAGING, datastore.environment)

        val introActivity = Robolectric.buildActivity(IntroActivity::class.java, intro).setup().get()
        idle()
        assertEquals(View.VISIBLE, introActivity.intro_sign_in_email.visibility)
    }
}
