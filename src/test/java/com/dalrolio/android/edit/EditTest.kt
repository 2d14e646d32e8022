package com.dalrolio.android.edit

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.dalrolio.android.AppTest
import com.dalrolio.android.R
import com.dalrolio.android.ui.base.MainActivity
import com.dalrolio.android.ui.edit.detail.EditDetailActivity
import com.dalrolio.android.ui.video.VideoPlayerActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class EditTest : AppTest() {

    /**
     * Signs in before the activity is built, so `MainActivity` starts with a stored session. After
     * the tab click, `idle()` runs the tab switch that the click posted to the main looper.
     */
    private fun editsTab(): MainActivity {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.bottom_navigation.getViewAtPosition(MainActivity.POSITION_EDITS).performClick()
        idle()
        return main
    }

    @Test
    fun editsTabShowsTheEditsNewestFirstAndPullToRefreshFetchesAgain() {
        val main = editsTab()
        val edits = main.findViewById<RecyclerView>(R.id.edit_list_recycler_view)
        // The list counts as loaded once more than one row is bound. A lone row would be just the
        // header.
        waitFor("the edits") { rowTexts(edits).size > 1 }
        assertEquals(listOf("# My edits (2)", "Bold Contrast", "Spring Refresh"), rowTexts(edits))

        // Spring Refresh becomes the newest.
        Backend.setAppData(7, Backend.appDataFileText(7).replace("\"created\": 1557878400", "\"created\": 1600000000"))
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.edit_list_swipe_refresh)
        pullToRefresh(swipe)
        // The refresh answers on an io thread, so the test polls until row 1, the first one after
        // the header, shows the new newest edit.
        waitFor("the refreshed edits") { rowTexts(edits)[1] == "Spring Refresh" }
        assertEquals(listOf("# My edits (2)", "Spring Refresh", "Bold Contrast"), rowTexts(edits))
        // The spinner must stop once a refresh succeeds, not only once one fails.
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun pullToRefreshThatFailsEndsTheSpinner() {
        val main = editsTab()
        val edits = main.findViewById<RecyclerView>(R.id.edit_list_recycler_view)
        waitFor("the edits") { rowTexts(edits).size > 1 }

        // `start()` returns the backend, and stopping it at once makes the refresh request fail to
        // connect.
        Backend.start().stop()
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.edit_list_swipe_refresh)
        pullToRefresh(swipe)
        waitFor("the spinner to stop") { !swipe.isRefreshing }
        // A failed refresh keeps the rows that were already shown, in the same order.
        assertEquals(listOf("# My edits (2)", "Bold Contrast", "Spring Refresh"), rowTexts(edits))
    }

    @Test
    fun editDetailShowsItsVideosAndPlaysTheTappedOne() {
        val main = editsTab()
        val edits = main.findViewById<RecyclerView>(R.id.edit_list_recycler_view)
        waitFor("the edits") { rowTexts(edits).size > 1 }
        (0 until edits.childCount).map { edits.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.item_title)?.text?.toString() == "Spring Refresh" }
                .performClick()
        // Tapping "Spring Refresh" starts `EditDetailActivity` with that edit's id, 501, in
        // `EXTRA_EDIT_ID`.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(EditDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(501L, intent.getLongExtra(EditDetailActivity.EXTRA_EDIT_ID, 0))

        // Builds the detail screen from the exact intent that the list sent, so the id travels as
        // it would in the app.
        val detail = Robolectric.buildActivity(EditDetailActivity::class.java, intent).setup().get()
        val videos = detail.findViewById<RecyclerView>(R.id.detail_recycler_view)
        waitFor("the edit's videos") { rowTexts(videos) == listOf("Prep", "Finish") }
        assertEquals("Spring Refresh", detail.findViewById<TextView>(R.id.detail_header_playing_title).text.toString())

        // Child 1 is the "Finish" row, the second of the edit's two videos.
        videos.getChildAt(1).findViewById<android.view.View>(R.id.video_play_btn).performClick()
        val play = shadowOf(detail).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, play.component!!.className)
        // The media index is the tapped row's position, 1, so playback starts at "Finish".
        assertEquals(1, play.getIntExtra(VideoPlayerActivity.EXTRA_MEDIA_INDEX, -1))
        val sources = play.getStringExtra(VideoPlayerActivity.EXTRA_VIDEO_SOURCES)!!
        // The sources JSON carries every video of the edit in list order, `500101` then `500102`,
        // not just the tapped one.
        assertEquals(listOf("500101", "500102"), Regex("\"vimeoId\":\"(\\d+)\"").findAll(sources).map { it.groupValues[1] }.toList())
    }
}
