/*
 * Exercises the courses tab and the screens it opens. startMain signs in, builds MainActivity and
 * waits until more than the header row shows. The tests then check the list against Room and
 * request counts, pull to refresh, write changes straight into ProductDao, use the sort options
 * screen and follow the course detail and player intents. The options round trip is played by
 * hand: openSortOptions pauses main and builds the options activity from the intent main started,
 * and returnToMain feeds its result back and resumes main, so the two must bracket every change.
 */
package com.dalrolio.android.course

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dalrolio.android.AppTest
import com.dalrolio.android.R
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.models.database.ProductDao
import com.dalrolio.android.ui.base.MainActivity
import com.dalrolio.android.ui.course.detail.CourseDetailActivity
import com.dalrolio.android.ui.course.list.CourseListOptionsActivity
import com.dalrolio.android.ui.video.VideoPlayerActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import kotlin.concurrent.thread

class CourseTest : AppTest() {

    /**
     * The default row order, which comes back whenever no sort switch is on. The header carries
     * the course count.
     */
    private val byPurchase = listOf("# My courses (3)", "Art of Detail", "Colour Blending", "Brush Basics")

    /**
     * Set by startMain. Each test must call it first, or the lateinit read throws.
     */
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Getters, not stored values, so they always read the controller's current activity and its
     * current list.
     */
    private val main get() = controller.get()
    private val courses get() = main.findViewById<RecyclerView>(R.id.course_list_recycler_view)

    private fun startMain() {
        signIn()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("the courses") { rowTexts(courses).size > 1 }
    }

    @Test
    fun coursesTabShowsTheStoredAppDataAndPullToRefreshFetchesAgain() {
        startMain()
        assertEquals(byPurchase, rowTexts(courses))
        // Three products in Room, matching the three rows under the header.
        assertEquals(3, get<ProductDao>().getAllProducts().blockingFirst().size)

        // Within the reload period a resume reads Room only.
        controller.pause().resume()
        idle()
        // Only the fetch made at startup has been counted. The resume added none.
        assertEquals(1, Backend.requestCount("/app-data"))

        // Only one served title changes, so the refreshed list is easy to recognise.
        Backend.setAppData(7, Backend.appDataFileText(7).replace("Brush Basics", "Brush Mastery"))
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.course_list_swipe_refresh)
        pullToRefresh(swipe)
        waitFor("the refreshed course") { "Brush Mastery" in rowTexts(courses) }
        // Pulling fetches again even within the reload period, and the spinner stops afterwards.
        assertEquals(2, Backend.requestCount("/app-data"))
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun aChangeToTheProductsAloneReachesTheList() {
        startMain()
        val products = get<ProductDao>().getAllProducts().blockingFirst()
                .map { if (it.title == "Brush Basics") it.copy(title = "Brush Mastery") else it }
        // The write runs on a separate thread that is joined. Room refuses main-thread access by
        // default, and the test thread is the main looper.
        thread { get<ProductDao>().updateAllProducts(products.toMutableList()) }.join()
        // No request is made, so the list updates from the Room change alone.
        waitFor("the changed course") { "Brush Mastery" in rowTexts(courses) }
    }

    @Test
    fun sortOptionsResortTheListAndTheChoiceIsKept() {
        startMain()
        // ic_filter shows while the default order is in use, and ic_filtered once a sort is
        // applied.
        assertEquals(R.drawable.ic_filter, filterIcon())

        // Alphabetical sorts the three courses under one header, and productSort is stored as 0.
        choose(current = "default") { alphabetical.performClick() }
        assertEquals(listOf("# My courses (3)", "Art of Detail", "Brush Basics", "Colour Blending"), rowTexts(courses))
        assertEquals(0, get<Datastore>().productSort)
        assertEquals(R.drawable.ic_filtered, filterIcon())

        // Checking category unchecks alphabetical.
        choose(current = "alphabetical") { category.performClick() }
        // Category adds section headers. Within Foundations, "Brush Basics" comes before "Art of
        // Detail", so the order inside a category is not alphabetical.
        assertEquals(listOf("# Foundations", "Brush Basics", "Art of Detail", "# Advanced Styling", "Colour Blending"),
                rowTexts(courses))
        assertEquals(1, get<Datastore>().productSort)
        assertEquals(R.drawable.ic_filtered, filterIcon())

        // Unchecking category leaves both switches off. That gives back the default order, stores
        // productSort 3 and shows the plain icon again.
        choose(current = "category") { category.performClick() }
        assertEquals(byPurchase, rowTexts(courses))
        assertEquals(3, get<Datastore>().productSort)
        assertEquals(R.drawable.ic_filter, filterIcon())
    }

    @Test
    fun closingSortOptionsWithoutApplyKeepsTheSort() {
        startMain()
        val options = openSortOptions()
        // The switch changes but is never applied.
        options.category.performClick()
        shadowOf(options).clickMenuItem(R.id.menu_course_list_options_close)
        returnToMain(options)

        // Closing through the menu gives RESULT_CANCELED, and both the list and the stored sort
        // stay as before.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(options).resultCode)
        assertEquals(byPurchase, rowTexts(courses))
        assertEquals(3, get<Datastore>().productSort)
    }

    @Test
    fun tappingACourseOpensItsDetailAndPlayStartsAtTheFirstVideo() {
        startMain()
        // The row is found by its title among the laid-out children, not by adapter position, so a
        // header row in between does not matter.
        val row = (0 until courses.childCount).map { courses.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.item_title)?.text?.toString() == "Brush Basics" }
        row.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, intent.component!!.className)
        // The detail intent carries the tapped product's id, which is 101 for Brush Basics in the
        // served data.
        assertEquals(101L, intent.getLongExtra(CourseDetailActivity.EXTRA_PRODUCT_ID, 0))

        val detail = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().get()
        val title = detail.findViewById<TextView>(R.id.detail_header_playing_title)
        val hero = detail.findViewById<ImageView>(R.id.detail_header_video_still)
        // The title and the hero image both load asynchronously, so the wait covers both.
        waitFor("the course and its hero image") { title.text.toString() == "Brush Basics" && hero.drawable != null }
        assertEquals("21 min 25 sec", detail.findViewById<TextView>(R.id.detail_header_playing_time_length).text.toString())
        assertEquals("75.5 MB", detail.findViewById<TextView>(R.id.detail_header_playing_file_size).text.toString())
        assertEquals(listOf("# Getting Started", "Your Toolkit", "Loading the Brush", "# Practice", "Clean Lines"),
                rowTexts(detail.findViewById(R.id.detail_recycler_view)))

        detail.findViewById<View>(R.id.detail_header_play_btn).performClick()
        val play = shadowOf(detail).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, play.component!!.className)
        assertEquals(0, play.getIntExtra(VideoPlayerActivity.EXTRA_MEDIA_INDEX, -1))
        val sources = play.getStringExtra(VideoPlayerActivity.EXTRA_VIDEO_SOURCES)!!
        // The sources are a JSON string. The regex pulls out each vimeoId in order, which shows
        // the player gets the course's three videos while index 0 selects the first.
        assertEquals(listOf("400101", "400102", "400103"), Regex("\"vimeoId\":\"(\\d+)\"").findAll(sources).map { it.groupValues[1] }.toList())
    }

    private val CourseListOptionsActivity.category get() = findViewById<SwitchCompat>(R.id.switch_option_show_category)
    private val CourseListOptionsActivity.alphabetical get() = findViewById<SwitchCompat>(R.id.switch_option_sort_alphabetical)

    /**
     * Idles first, so an invalidated options menu is rebuilt before its icon is read.
     */
    private fun filterIcon(): Int {
        idle()
        val item = main.toolbar.menu.findItem(R.id.menu_show_course_list_options)
        return shadowOf(item.icon).createdFromResId
    }

    /** Taps the filter icon; the main screen pauses while the options screen shows. */
    private fun openSortOptions(): CourseListOptionsActivity {
        shadowOf(main).clickMenuItem(R.id.menu_show_course_list_options)
        // Pauses main as the system would while another activity covers it. returnToMain resumes
        // it.
        controller.pause()
        // Peeking leaves the for-result intent queued, so returnToMain can take it later.
        val intent = shadowOf(main).peekNextStartedActivityForResult().intent
        assertEquals(CourseListOptionsActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(CourseListOptionsActivity::class.java, intent).setup().get()
    }

    private fun returnToMain(options: CourseListOptionsActivity) {
        // Both apply and close are expected to finish the options activity.
        assertTrue(options.isFinishing)
        val started = shadowOf(main).nextStartedActivityForResult
        // receiveResult matches the earlier startActivityForResult by its intent, so main's result
        // handler runs with the options' code and data.
        shadowOf(main).receiveResult(started.intent, shadowOf(options).resultCode, shadowOf(options).resultIntent)
        controller.resume()
        idle()
    }

    /** Opens the options, checks the switches show [current], runs [change] and applies. */
    private fun choose(current: String, change: CourseListOptionsActivity.() -> Unit) {
        val options = openSortOptions()
        // current names at most one switch. "default" means both switches are unchecked.
        assertEquals(current == "category", options.category.isChecked)
        assertEquals(current == "alphabetical", options.alphabetical.isChecked)
        options.change()
        // The two switches must never both be on after a change.
        assertFalse(options.category.isChecked && options.alphabetical.isChecked)
        options.findViewById<Button>(R.id.course_option_apply_btn).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(options).resultCode)
        returnToMain(options)
    }
}
