/*
 * Drives MainActivity under Robolectric with a signed-in user. Tapping each bottom-navigation tab
 * must swap the fragment in content_container, and recreation must keep the selected tab and load
 * its list again. Lists emptied on the server must show a single "(empty)" row with that list's
 * icon. Small extension helpers read the shown fragment, tap a tab and then idle, and find a list
 * by id, while waitFor polls because loading is asynchronous.
 */
package com.dalrolio.android.base

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.dalrolio.android.AppTest
import com.dalrolio.android.R
import com.dalrolio.android.ui.account.AccountFragment
import com.dalrolio.android.ui.base.MainActivity
import com.dalrolio.android.ui.course.list.CourseListFragment
import com.dalrolio.android.ui.downloads.DownloadListFragment
import com.dalrolio.android.ui.edit.list.EditListFragment
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {

    /**
     * Throws if no fragment is attached to the container.
     */
    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.content_container)!!.javaClass

    private fun MainActivity.tap(position: Int) {
        // Idling after the click lets the fragment transaction commit before shown() reads the
        // container.
        bottom_navigation.getViewAtPosition(position).performClick()
        idle()
    }

    private fun MainActivity.list(id: Int) = findViewById<RecyclerView>(id)

    @Test
    fun theFourTabsShowTheirFragmentsAndTheSelectedTabSurvivesRecreation() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(CourseListFragment::class.java, controller.get().shown())
        // The loop ends back on courses, so the first recreation below starts from the first tab.
        for ((position, fragment) in listOf(MainActivity.POSITION_EDITS to EditListFragment::class.java,
                MainActivity.POSITION_DOWNLOADS to DownloadListFragment::class.java,
                MainActivity.POSITION_ACCOUNT to AccountFragment::class.java,
                MainActivity.POSITION_COURSES to CourseListFragment::class.java)) {
            controller.get().tap(position)
            assertEquals(fragment, controller.get().shown())
        }

        // The tab presenters are singletons: after a recreation they must load again.
        val onCourses = controller.recreate().get()
        assertEquals(MainActivity.POSITION_COURSES, onCourses.bottom_navigation.currentItem)
        assertEquals(CourseListFragment::class.java, onCourses.shown())
        // The test waits on a row count, not on the tab alone, which shows the presenter really
        // loaded again after recreation.
        waitFor("the courses after recreation") { rowTexts(onCourses.list(R.id.course_list_recycler_view)).size == 4 }

        onCourses.tap(MainActivity.POSITION_DOWNLOADS)
        val onDownloads = controller.recreate().get()
        assertEquals(MainActivity.POSITION_DOWNLOADS, onDownloads.bottom_navigation.currentItem)
        assertEquals(DownloadListFragment::class.java, onDownloads.shown())
        waitFor("the downloads list after recreation") {
            onDownloads.list(R.id.download_list_recycler_view).adapter!!.itemCount > 0
        }
    }

    @Test
    fun coursesAndEditsEmptiedOnTheServerShowTheEmptyRow() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The data is parsed once and put() changes this same object, so the edits step serves
        // products that are still empty from the first step.
        val data = JSONObject(Backend.appDataFileText(7))
        // Empties one list on the server, pulls to refresh and expects the empty row with its icon.
        fun emptiedShowsTheEmptyRow(listId: Int, key: String, refreshId: Int, iconId: Int) {
            val list = main.list(listId)
            // More than one row means real content arrived, so the later "(empty)" row can't be
            // the initial state.
            waitFor("the $key") { rowTexts(list).size > 1 }
            Backend.setAppData(7, data.put(key, JSONArray()).toString())
            pullToRefresh(main.findViewById<SwipeRefreshLayout>(refreshId))
            waitFor("the empty $key row") { rowTexts(list) == listOf("(empty)") }
            assertEquals(iconId, emptyIcon(list))
        }
        emptiedShowsTheEmptyRow(R.id.course_list_recycler_view, "products", R.id.course_list_swipe_refresh, R.drawable.ic_empty_courselist)
        // The edits tab must be shown first, so that its list and swipe layout exist before the
        // check.
        main.tap(MainActivity.POSITION_EDITS)
        emptiedShowsTheEmptyRow(R.id.edit_list_recycler_view, "edits", R.id.edit_list_swipe_refresh, R.drawable.ic_empty_editlist)
    }

    /**
     * Reads which drawable resource the first child's empty_icon came from, through the
     * Robolectric shadow. This relies on the empty row being child 0.
     */
    private fun emptyIcon(list: RecyclerView) =
            shadowOf(list.getChildAt(0).findViewById<ImageView>(R.id.empty_icon).drawable).createdFromResId
}
