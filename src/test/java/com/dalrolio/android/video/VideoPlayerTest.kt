/*
 * Drives `VideoPlayerActivity` through its lifecycle and moves Robolectric's clock so that
 * playback advances. The tests check playback across a product playlist, the started, stopped and
 * finished analytics events, and the position saved on pause and restored. They also check that a
 * downloaded file of either quality is played instead of the stream, and that a missing source
 * shows the player's error toast. Analytics events are read back from `ShadowLog` under the
 * Firebase Analytics tag.
 */
package com.dalrolio.android.video

import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dalrolio.android.AppTest
import com.dalrolio.android.R
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.models.extensions.getPathDownload
import com.dalrolio.android.ui.video.VideoPlayerActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import com.google.android.exoplayer2.ui.R as ExoR

/**
 * The player with the stand-in's video (2 s of H.264). Robolectric has no decoders, so ExoPlayer
 * selects no track and plays the timeline on its own clock: buffering, ready, the next window, ended.
 */
class VideoPlayerTest : AppTest() {

    @Test
    fun playlistPlaysOnFromTheChosenVideo() {
        // Only `create` and `start` run here, so the buffering mask can be checked before the
        // player exists.
        val controller = Robolectric.buildActivity(VideoPlayerActivity::class.java,
            VideoPlayerActivity.productIntent(app, storedProduct(), 1)).create().start()
        val activity = controller.get()
        val mask = activity.findViewById<View>(R.id.mbl_progress_mask)
        val title = activity.findViewById<TextView>(R.id.video_toolbar_title)
        assertEquals("mask while buffering to play", View.VISIBLE, mask.visibility)

        // Completes the lifecycle. The player is read only after this, since `playerOf` needs it.
        controller.postCreate(null).resume().visible()
        val player = playerOf(activity)
        waitFor("ready") { player.playbackState == Player.STATE_READY }
        assertEquals(View.GONE, mask.visibility)
        // Window 1, the chosen video, is current, and the toolbar shows its title.
        assertEquals(1, player.currentWindowIndex)
        assertEquals("Loading the Brush", title.text)

        activity.findViewById<View>(ExoR.id.exo_pause).performClick()
        val startedAndPaused = listOf(videoEvent("started_video", "400102"), videoEvent("stopped_video", "400102"))
        // Exactly two events, started then stopped, both for `400102`, because pausing counts as a
        // stop.
        waitFor("start and stop events") { videoEvents() == startedAndPaused }

        // Clears the log so the later checks see only events that come after pressing play.
        ShadowLog.clear()
        activity.findViewById<View>(ExoR.id.exo_play).performClick()
        // With the clock moving, the playlist plays through to the last video and ends.
        playUntil("the end") { player.playbackState == Player.STATE_ENDED }
        // Window 2 is the third and last of product 101's videos, and the title follows it.
        assertEquals(2, player.currentWindowIndex)
        assertEquals("Clean Lines", title.text)
        // on to the next video: the first one stops, the next one starts and finishes
        waitFor("finish event") { videoEvents().lastOrNull() == videoEvent("finished_video", "400103") }
        // `containsAll` is used because the stop and the next start arrive among other events.
        // Only the final finish event has a fixed place.
        assertTrue(videoEvents().containsAll(listOf(videoEvent("stopped_video", "400102"), videoEvent("started_video", "400103"))))
    }

    @Test
    fun positionIsSavedOnPauseAndRestored() {
        val controller = Robolectric.buildActivity(VideoPlayerActivity::class.java,
            VideoPlayerActivity.productIntent(app, storedProduct(), 1)).setup()
        val player = playerOf(controller.get())
        // Moves the clock until at least 500 ms have played.
        playUntil("half a second played") { player.currentPosition >= 500 }

        // Pausing and stopping save the position under the video's vimeo id.
        controller.pause().stop()
        val saved = DalroLioApp.videoPlaybackLocationMap["400102"]!!
        assertTrue("saved $saved", saved >= 500)

        // Starting again gives a player that resumes at the saved window and at exactly the saved
        // position.
        controller.start()
        val restored = playerOf(controller.get())
        assertEquals(1, restored.currentWindowIndex)
        assertEquals(saved, restored.currentPosition)
    }

    @Test
    fun downloadedVideoPlaysFromItsFile() {
        val video = storedProduct().productPlaylist!![0].videos[0]
        val file = File("stubs/backend/files/video.mp4").copyTo(File(app.filesDir, video.getPathDownload(0)!!))

        val activity = Robolectric.buildActivity(VideoPlayerActivity::class.java,
            VideoPlayerActivity.videoIntent(app, video)).setup().get()
        val player = playerOf(activity)
        waitFor("ready") { player.playbackState == Player.STATE_READY }
        // The player's media URI is that file.
        assertEquals(Uri.fromFile(file), player.currentMediaItem!!.playbackProperties!!.uri)
        assertEquals("Your Toolkit", activity.findViewById<TextView>(R.id.video_toolbar_title).text)
        // The count of 0 shows that no request reached the server's copy.
        assertEquals(0, Backend.requestCount("/files/video.mp4"))
    }

    @Test
    fun downloadedHdVideoPlaysFromItsFile() {
        val video = storedProduct().productPlaylist!![0].videos[0]
        // Quality 1 is a different path, and a file found there is played too.
        val file = File("stubs/backend/files/video.mp4").copyTo(File(app.filesDir, video.getPathDownload(1)!!))

        val player = playerOf(Robolectric.buildActivity(VideoPlayerActivity::class.java,
            VideoPlayerActivity.videoIntent(app, video)).setup().get())
        waitFor("ready") { player.playbackState == Player.STATE_READY }
        assertEquals(Uri.fromFile(file), player.currentMediaItem!!.playbackProperties!!.uri)
    }

    @Test
    fun videoTheServerLacksShowsThePlayersError() {
        val video = storedProduct().productPlaylist!![0].videos[0]
            .let { it.copy(streamLink = it.streamLink!!.replace("video.mp4", "missing.mp4")) }

        Robolectric.buildActivity(VideoPlayerActivity::class.java, VideoPlayerActivity.videoIntent(app, video)).setup()
        // Moving the clock lets the load fail and the player report it.
        playUntil("error toast") { ShadowToast.getTextOfLatestToast() != null }
        // The toast text is the player's error for a source it cannot load.
        assertEquals("Source error", ShadowToast.getTextOfLatestToast())
    }

    private fun playerOf(activity: VideoPlayerActivity) = activity.findViewById<PlayerView>(R.id.video_player).player!!

    /** Robolectric's clock stands still unless moved; moving it lets the player play. */
    private fun playUntil(what: String, done: () -> Boolean) =
        waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /**
     * Keeps only the video events, whose names end in `_video`, from everything logged under the
     * analytics tag.
     */
    private fun videoEvents() = ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).map { it.msg }.filter { it.contains("_video ") }

    /**
     * The logged form of an event: the name, then the params with `isStreamed`, the signed-in
     * email as `userId`, and the vimeo id, then the user.
     */
    private fun videoEvent(name: String, vimeoId: String) =
        "event $name {isStreamed=false, userId=demo@dalrolio.test, vimeoId=$vimeoId} user=demo@dalrolio.test"
}
