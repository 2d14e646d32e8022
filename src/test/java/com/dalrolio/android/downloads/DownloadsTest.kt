/*
 * Tests the video download flow end to end under Robolectric, with the test standing in for the
 * system. finishDownload sets a request's status and writes its file as the DownloadManager would.
 * runStartedService starts whatever service the app last asked for, and runMoveWork feeds the
 * intents kept by WorkKeepingJobScheduler to VideoMoveService's onHandleWork. A typical test loads
 * app-data into Room and starts a download from the UI or VideoDownloadService. It then runs and
 * finishes the download, broadcasts completion or launches IntroActivity, runs the move work and
 * checks the DownloadedItem rows and the files under filesDir. Both shadows keep state in
 * companion objects shared across tests.
 */
package com.dalrolio.android.downloads

import android.app.Activity
import android.app.DownloadManager
import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.os.Environment
import android.os.Looper
import android.support.v4.app.JobIntentService
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.dalrolio.android.AppTest
import com.dalrolio.android.R
import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.models.DownloadedItem
import com.dalrolio.android.services.VideoDownloadService
import com.dalrolio.android.services.VideoMoveService
import com.dalrolio.android.ui.base.MainActivity
import com.dalrolio.android.ui.course.detail.CourseDetailActivity
import com.dalrolio.android.ui.edit.detail.EditDetailActivity
import com.dalrolio.android.ui.intro.IntroActivity
import com.dalrolio.android.ui.video.VideoPlayerActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowJobScheduler
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.net.URL
import java.time.Duration
import kotlin.concurrent.thread

/**
 * Jobs 12-15: download a video, its completion, the downloads tab and removing downloads. The
 * test plays the host's DownloadManager (Robolectric's shadow) and JobScheduler.
 */
@Config(shadows = [DownloadsTest.WorkKeepingJobScheduler::class, DownloadsTest.QueryCountingDownloadManager::class])
class DownloadsTest : AppTest() {

    /**
     * Getters, so that each test reads the objects of its own app.
     */
    private val repo get() = get<WpApiRepository>()
    private val datastore get() = get<Datastore>()
    private val downloadManager get() = app.getSystemService(DownloadManager::class.java)

    @Before
    fun forgetEarlierJobs() {
        // JobIntentService keeps the JobScheduler of the first app it met; each test has a new app.
        (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer")
                .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Without this, intents kept from an earlier test would be replayed by this test's
        // runMoveWork.
        WorkKeepingJobScheduler.work.clear()
        // The system's download ids start at 1 (VideoMoveService ignores 0); Robolectric's at 0.
        ReflectionHelpers.setStaticField(ShadowDownloadManager::class.java, "queueCounter", 0L)
        // Signing in comes after the resets, so every test starts authenticated against a clean
        // scheduler and download counter.
        signIn()
    }

    // 12: the download icon on an edit's video row starts the download, off Wi-Fi with a warning
    @Test
    fun downloadIconStartsDownloadAndWarnsOffWifi() {
        // Detail screens read Room, so app-data is fetched into it first.
        loadAppData()
        val activity = Robolectric.buildActivity(EditDetailActivity::class.java,
                EditDetailActivity.newIntent(app, 501)).setup().get()
        // The rows appear after an asynchronous load, so the test polls for the "Prep" row.
        waitFor("edit rows") { row(activity, R.id.detail_recycler_view, "Prep") != null }

        // Robolectric's host network is mobile data, and Wi-Fi only is the default
        row(activity, R.id.detail_recycler_view, "Prep")!!.findViewById<View>(R.id.video_download_icon).performClick()
        // The warning appears because the network is metered and Wi-Fi only is on.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Ticking the box before confirming is what must turn showWifiWarning off.
        dialog.findViewById<CheckBox>(R.id.dialog_cb_do_not_show)!!.isChecked = true
        confirm()
        assertFalse(datastore.showWifiWarning)

        // runDownload starts the service the click asked for and waits for the row it stores.
        val item = runDownload("500101")
        // Status is 0 until the move marks the file done, and the path is relative to app storage,
        // not to the download destination.
        assertEquals(DownloadedItem(editId = 501, videoId = "500101", videoQuality = 0, downloadId = item.downloadId,
                downloadPath = "video/500101/sd.mp4", downloadStatus = 0), item)
        // The edit's images and the video thumbnail are already saved in filesDir while the video
        // itself is still downloading.
        for (path in listOf("edit/501/square.png", "edit/501/hero.png", "video/500101/thumbsmall.png")) {
            assertTrue(path, File(app.filesDir, path).length() > 0)
        }
        val request = shadowOf(shadowOf(downloadManager).getRequest(item.downloadId!!))
        // The request points at the SD link of the edit's first playlist entry, the one the "Prep"
        // row belongs to.
        assertEquals(repo.getEditById(501).blockingFirst().editPlaylist!![0].sdLink, request.uri.toString())
        // The DownloadManager writes to the external movies directory. The file reaches filesDir
        // only when VideoMoveService moves it.
        assertEquals(File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "video/500101/sd.mp4").path, request.destination.path)
        // With Wi-Fi only on, both metered and roaming networks are refused.
        assertFalse(request.allowedOverMetered)
        assertFalse(request.allowedOverRoaming)

        // The box turned the warning off: a later download shows none
        row(activity, R.id.detail_recycler_view, "Finish")!!.findViewById<View>(R.id.video_download_icon).performClick()
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
    }

    // 12: with Wi-Fi only off, a product video downloads over metered networks and warns not
    @Test
    fun wifiOnlyOffAllowsMeteredWithoutWarning() {
        // Set before any screen loads, so the tap reads the new value.
        datastore.downloadWifiOnly = false
        loadAppData()
        val activity = Robolectric.buildActivity(CourseDetailActivity::class.java,
                CourseDetailActivity.newIntent(app, 101)).setup().get()
        waitFor("product rows") { row(activity, R.id.detail_recycler_view, "Your Toolkit") != null }

        row(activity, R.id.detail_recycler_view, "Your Toolkit")!!.findViewById<View>(R.id.video_download_icon).performClick()
        // A null latest dialog means no dialog was shown during this test.
        assertNull(ShadowDialog.getLatestDialog())

        val item = runDownload("400101")
        // Product downloads store productId where edit downloads store editId.
        assertEquals(101L, item.productId)
        assertTrue(File(app.filesDir, "product/101/hero.png").exists())
        assertTrue(shadowOf(shadowOf(downloadManager).getRequest(item.downloadId!!)).allowedOverMetered)
    }

    // 12: an image the server lacks is not kept, so a later download fetches it
    @Test
    fun imageTheServerLacksIsNotKept() {
        // One image name in the served data is changed, so fetching that image fails.
        Backend.setAppData(7, Backend.appDataFileText(7).replace("square-plum.png", "missing.png"))
        loadAppData()
        VideoDownloadService.startEditVideoDownload(app, 501, "500101", 0)
        runDownload("500101")
        // A failed image fetch leaves no file behind, not even an empty one.
        assertFalse(File(app.filesDir, "edit/501/square.png").exists())

        // Restoring the data and forcing a fetch updates Room, so the next download of the same
        // edit fetches the image again.
        Backend.resetData()
        repo.forceGetAppData().blockingAwait()
        VideoDownloadService.startEditVideoDownload(app, 501, "500102", 0)
        runDownload("500102")
        assertTrue(File(app.filesDir, "edit/501/square.png").length() > 0)
    }

    // 12, 14: the rows of a running download, on the detail screen and the downloads tab, poll it until it fails
    @Test
    fun rowsPollARunningDownloadUntilItFails() {
        loadAppData()
        VideoDownloadService.startEditVideoDownload(app, 501, "500101", 0)
        val item = runDownload("500101")
        val detail = Robolectric.buildActivity(EditDetailActivity::class.java,
                EditDetailActivity.newIntent(app, 501)).setup().get()
        // "0%" shows the detail row has picked up the running download and is reporting its
        // progress.
        waitFor("detail row polling") {
            row(detail, R.id.detail_recycler_view, "Prep")?.findViewById<TextView>(R.id.video_download_status_label)?.text == "0%"
        }
        downloadsTab()

        QueryCountingDownloadManager.queries = 0
        // Three seconds of main-looper time with at least four queries shows both the detail row
        // and the tab row keep polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(QueryCountingDownloadManager.queries >= 4)

        finishDownload(item.downloadId!!, DownloadManager.STATUS_FAILED)
        // One second lets the pollers see the failure before counting starts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        QueryCountingDownloadManager.queries = 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // No queries in the next three seconds shows every poller stopped once the download
        // failed.
        assertEquals(0, QueryCountingDownloadManager.queries)
    }

    // 13: the system's "download complete" reaches the app, which moves the file in and marks it done
    @Test
    fun finishedDownloadIsMovedIntoAppStorage() {
        loadAppData()
        VideoDownloadService.startEditVideoDownload(app, 501, "500101", 0)
        val item = runDownload("500101")
        val bytes = finishDownload(item.downloadId!!, DownloadManager.STATUS_SUCCESSFUL)

        // setPackage aims the broadcast at the app's own receiver, the way the system's completion
        // notice would reach it.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(app.packageName).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, item.downloadId!!))
        // Idling lets the receiver enqueue its move work before runMoveWork checks that some
        // exists.
        idle()
        runMoveWork()

        // The bytes match what finishDownload wrote to the external destination, so the file
        // really moved into filesDir.
        assertTrue(bytes.contentEquals(File(app.filesDir, "video/500101/sd.mp4").readBytes()))
        assertEquals(1, downloadedItem("500101")!!.downloadStatus)
        // After the move, the download's request is gone from the DownloadManager.
        assertNull(shadowOf(downloadManager).getRequest(item.downloadId!!))
        // The analytics event goes through Log under the FirebaseAnalytics tag, where ShadowLog
        // captures it. Because it is logged asynchronously, the test waits.
        waitFor("video_download event") {
            ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("event video_download {") && it.msg.contains("vimeoId=500101") }
        }
    }

    // 13: a failed download is dropped with its row
    @Test
    fun failedDownloadIsDroppedWithItsRow() {
        loadAppData()
        VideoDownloadService.startEditVideoDownload(app, 501, "500101", 0)
        val item = runDownload("500101")
        finishDownload(item.downloadId!!, DownloadManager.STATUS_FAILED)

        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(app.packageName).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, item.downloadId!!))
        idle()
        runMoveWork()

        // A failed download keeps neither its row nor its DownloadManager request.
        assertNull(downloadedItem("500101"))
        assertNull(shadowOf(downloadManager).getRequest(item.downloadId!!))
    }

    // 13: the scan at launch moves what finished meanwhile and drops what failed
    @Test
    fun launchScanHandlesEveryPendingDownload() {
        loadAppData()
        VideoDownloadService.startEditVideoDownload(app, 501, "500101", 0)
        val done = runDownload("500101")
        VideoDownloadService.startEditVideoDownload(app, 501, "500102", 0)
        val failed = runDownload("500102")
        val bytes = finishDownload(done.downloadId!!, DownloadManager.STATUS_SUCCESSFUL)
        finishDownload(failed.downloadId!!, DownloadManager.STATUS_FAILED)

        // No broadcast is sent. Building IntroActivity must by itself enqueue move work for both
        // pending downloads.
        Robolectric.buildActivity(IntroActivity::class.java).setup()
        runMoveWork()

        assertEquals(1, downloadedItem("500101")!!.downloadStatus)
        assertTrue(bytes.contentEquals(File(app.filesDir, "video/500101/sd.mp4").readBytes()))
        assertNull(downloadedItem("500102"))
        assertNull(shadowOf(downloadManager).getRequest(failed.downloadId!!))
    }

    // 14: the downloads tab lists edit videos first, then by title, with the storage footer; Play opens the player
    @Test
    fun downloadsTabListsDownloadsAndPlays() {
        // Rows are seeded directly with status 1, a finished download, which skips the download
        // flow.
        seed(DownloadedItem(productId = 101, videoId = "400102", videoQuality = 0, downloadPath = "video/400102/sd.mp4", downloadStatus = 1))
        seed(DownloadedItem(productId = 103, videoId = "400301", videoQuality = 0, downloadPath = "video/400301/sd.mp4", downloadStatus = 1))
        seed(DownloadedItem(editId = 501, videoId = "500102", videoQuality = 0, downloadPath = "video/500102/sd.mp4", downloadStatus = 1))
        val activity = downloadsTab().get()
        val list = activity.findViewById<RecyclerView>(R.id.download_list_recycler_view)

        // Product rows join the course title and the video title, while edit rows are prefixed
        // "Edit: ".
        assertEquals(listOf("Edit: Finish", "Art of Detail - Fine Lines", "Brush Basics - Loading the Brush"),
                (0 until 3).map { list.getChildAt(it).findViewById<TextView>(R.id.download_video_title).text.toString() })
        val finish = list.getChildAt(0)
        assertEquals("4 min 0 sec", finish.findViewById<TextView>(R.id.download_video_length_time).text.toString())
        assertEquals("14.7 mb", finish.findViewById<TextView>(R.id.download_video_file_size).text.toString())
        val footer = footer(list)
        // seed writes no files, so the used figure comes from the items' data, not from disk.
        assertEquals("56.6 MB used", footer.findViewById<TextView>(R.id.download_used_space).text.toString())
        // Free space depends on the host, so only its suffix is checked.
        assertTrue(footer.findViewById<TextView>(R.id.download_free_space).text.endsWith(" free"))

        finish.findViewById<View>(R.id.download_video_btn).performClick()
        clickPopupItem(activity, "Play")
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, player.component!!.className)
        // Play hands the player the downloaded video's own source.
        assertTrue(player.getStringExtra(VideoPlayerActivity.EXTRA_VIDEO_SOURCES)!!.contains("\"vimeoId\":\"500102\""))
    }

    // 14: the list loads again when pulled down (the spinner stops) and when the tab is shown again
    @Test
    fun listReloadsOnPullAndOnReturnToTab() {
        seed(DownloadedItem(editId = 501, videoId = "500102", videoQuality = 0, downloadPath = "video/500102/sd.mp4", downloadStatus = 1))
        val activity = downloadsTab().get()
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.download_list_swipe_refresh)

        pullToRefresh(swipe)
        // The spinner is on right after the pull and must turn off once the reload ends.
        assertTrue(swipe.isRefreshing)
        waitFor("refresh to end") { !swipe.isRefreshing }
        // Two children: the one download row and the storage footer.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.download_list_recycler_view).childCount)

        activity.bottom_navigation.setCurrentItem(MainActivity.POSITION_COURSES)
        idle()
        // Switching away and back must load the list again, so the test waits for the row to
        // reappear.
        activity.bottom_navigation.setCurrentItem(MainActivity.POSITION_DOWNLOADS)
        waitFor("list shown again") { row(activity, R.id.download_list_recycler_view, "Edit: Finish") != null }
    }

    // 15: Remove (confirmed) on the downloads tab, then the detail screen's delete popup on the last one
    @Test
    fun removeOneFromDownloadsTabAndFromDetailScreen() {
        // Two downloads of the same edit, so removing one must leave the edit's images in place.
        seedWithFiles(501, "500101")
        seedWithFiles(501, "500102")
        val tab = downloadsTab().get()
        val list = tab.findViewById<RecyclerView>(R.id.download_list_recycler_view)

        row(tab, R.id.download_list_recycler_view, "Edit: Prep")!!.findViewById<View>(R.id.download_video_btn).performClick()
        clickPopupItem(tab, "Remove")
        confirm()
        // Remove hands the work to a service, which runs here as the system would start it.
        runStartedService()
        waitFor("row removed") { downloadedItem("500101") == null }
        assertFalse(File(app.filesDir, "video/500101/sd.mp4").exists())
        assertFalse(File(app.filesDir, "video/500101/thumbsmall.png").exists())
        assertTrue("images stay while the edit has a download", File(app.filesDir, "edit/501/hero.png").exists())
        // Back to two children: the remaining row plus the footer, with "Prep" gone.
        waitFor("list updated") { list.childCount == 2 && row(tab, R.id.download_list_recycler_view, "Edit: Prep") == null }

        val detail = Robolectric.buildActivity(EditDetailActivity::class.java, EditDetailActivity.newIntent(app, 501)).setup().get()
        waitFor("downloaded row") {
            // The delete popup is reached through the downloaded icon, which shows only once the
            // row knows its video is downloaded.
            row(detail, R.id.detail_recycler_view, "Finish")?.findViewById<View>(R.id.video_downloaded_icon)?.visibility == View.VISIBLE
        }
        row(detail, R.id.detail_recycler_view, "Finish")!!.findViewById<View>(R.id.video_downloaded_icon).performClick()
        clickPopupItem(detail, "Delete download")
        runStartedService()
        waitFor("row removed") { downloadedItem("500102") == null }
        // This was the edit's last download, so the edit's images go along with the video files.
        for (path in listOf("video/500102/sd.mp4", "video/500102/thumbsmall.png", "edit/501/hero.png", "edit/501/square.png")) {
            assertFalse(path, File(app.filesDir, path).exists())
        }
    }

    // 15: the footer's trash, confirmed, removes every downloaded file and row
    @Test
    fun footerTrashRemovesAllDownloads() {
        seedWithFiles(501, "500101")
        seedWithFiles(501, "500102")
        seed(DownloadedItem(productId = 101, videoId = "400101", videoQuality = 0, downloadPath = "video/400101/sd.mp4", downloadStatus = 1))
        // A product download with its own image, so the trash must also clear the product
        // directory.
        File(app.filesDir, "product/101").apply { mkdirs() }.resolve("hero.png").writeText("hero")
        val tab = downloadsTab().get()
        val list = tab.findViewById<RecyclerView>(R.id.download_list_recycler_view)

        footer(list).findViewById<View>(R.id.download_trash_icon).performClick()
        confirm()
        runStartedService()

        waitFor("rows removed") { repo.getDownloadedItems().blockingFirst().isEmpty() }
        waitFor("files removed") { listOf("video", "edit", "product").none { File(app.filesDir, it).exists() } }
        // A single child without a trash icon means the empty row shows and the footer is gone.
        waitFor("empty list") { list.childCount == 1 && list.getChildAt(0).findViewById<View>(R.id.download_trash_icon) == null }
    }

    // region helpers

    /** Fetches app-data into Room, as the lists do before a detail screen opens. */
    private fun loadAppData() {
        // Both lists are fetched, so either kind of detail screen can find its data in Room.
        repo.getEditList().blockingFirst()
        repo.getProductList().blockingFirst()
    }

    /** Runs the download the app started and returns the row it stored for [videoId]. */
    private fun runDownload(videoId: String): DownloadedItem {
        runStartedService()
        // The service stores the row asynchronously, so the test polls Room for it.
        waitFor("download of $videoId") { downloadedItem(videoId) != null }
        return downloadedItem(videoId)!!
    }

    /** Starts the service the app last asked for, as the system would. */
    private fun runStartedService() {
        // Takes the most recent start request. With none pending, the null intent makes the next
        // line throw.
        val intent = shadowOf(app).nextStartedService
        @Suppress("UNCHECKED_CAST")
        val service = Class.forName(intent.component!!.className) as Class<Service>
        // One onStartCommand with flags 0 and start id 1, like a fresh start by the system.
        Robolectric.buildService(service, intent).create().startCommand(0, 1)
    }

    /** Plays the DownloadManager: the file arrives at its destination (if it succeeded) and the status is set. */
    private fun finishDownload(downloadId: Long, status: Int): ByteArray {
        val request = shadowOf(shadowOf(downloadManager).getRequest(downloadId))
        // Fetches the request's own URI from the test backend, so the bytes match what the server
        // serves.
        val bytes = URL(request.uri.toString()).readBytes()
        // Only success writes the file and sets bytesSoFar. Total size and status are set in both
        // cases.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(bytes)
            request.bytesSoFar = bytes.size.toLong()
        }
        request.totalSize = bytes.size.toLong()
        request.status = status
        return bytes
    }

    /** Plays the JobScheduler: runs each work item the app enqueued through VideoMoveService. */
    private fun runMoveWork() {
        assertTrue("no work enqueued", WorkKeepingJobScheduler.work.isNotEmpty())
        // One service instance handles every kept work item in turn.
        val service = Robolectric.buildService(VideoMoveService::class.java).create().get()
        // onHandleWork is protected, so it is reached through reflection.
        val onHandleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
                .apply { isAccessible = true }
        // The work is copied and cleared before it runs, so the scheduler list is empty again
        // afterwards.
        val work = WorkKeepingJobScheduler.work.toList().also { WorkKeepingJobScheduler.work.clear() }
        // The work runs on a worker thread that is joined, keeping the Room access inside
        // onHandleWork off the main thread.
        thread { work.forEach { onHandleWork.invoke(service, it) } }.join()
    }

    /**
     * Null when Room holds no row for the video.
     */
    private fun downloadedItem(videoId: String): DownloadedItem? =
            repo.getDownloadedItems().blockingFirst().find { it.videoId == videoId }

    /**
     * Inserted on a joined thread, because Room refuses main-thread writes by default.
     */
    private fun seed(item: DownloadedItem) = thread { repo.createDownloadedItem(item) }.join()

    /** A finished edit download with its file, thumbnail and the edit's images. */
    private fun seedWithFiles(editId: Long, videoId: String) {
        seed(DownloadedItem(editId = editId, videoId = videoId, videoQuality = 0,
                downloadPath = "video/$videoId/sd.mp4", downloadStatus = 1))
        for (path in listOf("video/$videoId/sd.mp4", "video/$videoId/thumbsmall.png", "edit/$editId/hero.png", "edit/$editId/square.png")) {
            // Each file holds its own path as text. The tests only check whether the files exist.
            File(app.filesDir, path).apply { parentFile!!.mkdirs() }.writeText(path)
        }
    }

    /** MainActivity on its third tab, once the downloads list shows. */
    private fun downloadsTab(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The wait ends only when the first child has a video title, which means a download row
        // and not the empty row.
        controller.get().bottom_navigation.setCurrentItem(MainActivity.POSITION_DOWNLOADS)
        waitFor("downloads list") {
            controller.get().findViewById<RecyclerView>(R.id.download_list_recycler_view)?.getChildAt(0)
                    ?.findViewById<View>(R.id.download_video_title) != null
        }
        return controller
    }

    /** Answers the confirmation dialog on screen with its positive button. */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the positive button's action run before the caller continues.
        idle()
    }

    /** The downloads list's footer, scrolled into view. */
    private fun footer(list: RecyclerView): View {
        // RecyclerView lays out only the rows in view, so the list is scrolled to its last item,
        // the footer, first.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
        // first() throws if no laid-out child has a trash icon.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(R.id.download_trash_icon) != null }
    }

    /** The list row of [listId] showing [text]. */
    private fun row(activity: Activity, listId: Int, text: String): View? {
        // Returns null while the list is not inflated yet, so waitFor can keep polling.
        val list = activity.findViewById<RecyclerView>(listId) ?: return null
        // findViewsWithText matches case-insensitive substrings, so the exact comparison filters
        // out partial matches such as a title that merely contains the text.
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { child ->
            ArrayList<View>().also { child.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
                    .any { (it as TextView).text.toString() == text }
        }
    }

    /** Taps the item titled [title] in the popup menu showing over [activity]. */
    private fun clickPopupItem(activity: Activity, title: String) {
        idle()
        // A popup menu lives in its own window, so its list is searched among the window manager's
        // views, newest window first.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views
        val menu = windows.asReversed().mapNotNull { findListView(it) }.first()
        // Items are matched by the text of their adapter entries. first() throws if no item has
        // the title.
        val position = (0 until menu.adapter.count).first { menu.adapter.getItem(it).toString() == title }
        // A null view is accepted, and the click still reaches the list's item listener.
        menu.performItemClick(null, position, menu.adapter.getItemId(position))
        idle()
    }

    /**
     * A depth-first search that returns the first ListView found under the view.
     */
    private fun findListView(view: View): ListView? = when (view) {
        is ListView -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findListView(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    // endregion

    /** Counts the app's DownloadManager queries. */
    @Implements(DownloadManager::class)
    class QueryCountingDownloadManager : ShadowDownloadManager() {
        @Implementation
        override fun query(query: DownloadManager.Query): Cursor = super.query(query).also { queries++ }

        companion object {
            /**
             * Shared by every shadow instance and never reset between tests. Each test sets it to
             * 0 before the window it counts.
             */
            @Volatile var queries = 0
        }
    }

    /** The host's JobScheduler keeps the work it is given (Robolectric's drops it). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    class WorkKeepingJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
        @Implementation
        override fun enqueue(job: JobInfo, item: JobWorkItem): Int {
            // The intent is kept before the shadow handles the job, so runMoveWork can replay it
            // later.
            work += item.intent
            return super.enqueue(job, item)
        }

        companion object {
            /**
             * A synchronized list, so that items enqueued from app threads don't race with the
             * test copying and clearing it.
             */
            val work: MutableList<Intent> = java.util.Collections.synchronizedList(mutableListOf())
        }
    }
}
