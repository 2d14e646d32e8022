/*
 * Robolectric tests of casting from `VideoPlayerActivity`. Each test opens the player, waits for
 * it to be ready, and starts a session on the shared `CastContext`. It then checks what the
 * receiver got: the queue, the current item, the position and the source. It also checks how the
 * activity hands playback over, pausing the local player, showing cover art and starting
 * `ExpandedControlsActivity`, and how it takes playback back when the session ends.
 */
package com.dalrolio.android.video

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dalrolio.android.AppTest
import com.dalrolio.android.R
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.models.extensions.getPathDownload
import com.dalrolio.android.ui.video.ExpandedControlsActivity
import com.dalrolio.android.ui.video.VideoPlayerActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.cast.framework.CastContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The Cast stand-in's session is connected here as a device would; its receiver keeps what it is given. */
class CastTest : AppTest() {

    @Test
    fun sessionTakesOverThePlaylistAndHandsItBack() {
        // 1500 ms saved for vimeo id `400102`, the video at index 1 of product 101, which the
        // player opens at on the next line.
        DalroLioApp.videoPlaybackLocationMap["400102"] = 1500L
        val activity = openPlayer(VideoPlayerActivity.productIntent(app, storedProduct(), 1))
        val player = activity.findViewById<PlayerView>(R.id.video_player).player!!
        val sessionManager = CastContext.getSharedInstance(app).sessionManager

        // Starting the session makes the activity load its queue onto the remote client.
        val receiver = sessionManager.startSession().remoteMediaClient!!
        val status = receiver.mediaStatus!!
        // The queue holds all 3 of product 101's videos, with the chosen one, index 1, current.
        assertEquals(3, status.queueItems.size)
        assertEquals(status.queueItems[1].itemId, status.currentItemId)
        // Playback resumes from the saved 1500 ms, plus less than half a second of elapsed time.
        assertTrue("position ${status.streamPosition}", status.streamPosition in 1500L..1999L)
        assertTrue(receiver.isPlaying)
        // The local player stops playing while the receiver plays.
        assertFalse(player.playWhenReady)

        waitFor("ExpandedControlsActivity") { shadowOf(activity).peekNextStartedActivity() != null }
        val controls = shadowOf(activity).nextStartedActivity
        assertEquals(ExpandedControlsActivity::class.java.name, controls.component!!.className)
        // The started controls screen stays open once it is set up.
        assertFalse(Robolectric.buildActivity(ExpandedControlsActivity::class.java, controls).setup().get().isFinishing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.video_cover_art_group).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.video_player).visibility)
        // The cover art text fills `video_currently_casting` with the title shown for the video
        // being cast.
        assertEquals(activity.getString(R.string.video_currently_casting, "Brush Basics : Loading the Brush"),
            activity.findViewById<TextView>(R.id.video_cover_art_title).text.toString())

        // Ending the session with `true` stops casting. The local view comes back, but the player
        // stays paused and does not pick up by itself.
        sessionManager.endCurrentSession(true)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.video_cover_art_group).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.video_player).visibility)
        assertFalse(player.playWhenReady)
    }

    @Test
    fun sessionLoadsADownloadedVideoFromItsStreamAtItsPosition() {
        val video = storedProduct().productPlaylist!![0].videos[0]
        // A file at the quality 0 download path makes the video count as downloaded.
        File("stubs/backend/files/video.mp4").copyTo(File(app.filesDir, video.getPathDownload(0)!!))
        DalroLioApp.videoPlaybackLocationMap[video.vimeoId] = 1500L
        val activity = openPlayer(VideoPlayerActivity.videoIntent(app, video))

        val receiver = CastContext.getSharedInstance(app).sessionManager.startSession().remoteMediaClient!!
        // The receiver is given `streamLink`, not the local file.
        assertEquals(video.streamLink, receiver.mediaInfo!!.contentId)
        // The saved 1500 ms carries over to the receiver here too.
        assertTrue("position ${receiver.approximateStreamPosition}", receiver.approximateStreamPosition in 1500L..1999L)
        assertTrue(receiver.isPlaying)
        // Here the cover art shows only after a wait, so the test polls for it.
        waitFor("cover art") { activity.findViewById<View>(R.id.video_cover_art_group).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.video_currently_casting, "Your Toolkit"),
            activity.findViewById<TextView>(R.id.video_cover_art_title).text.toString())
    }

    /**
     * Waits for `STATE_READY` so that a session started afterwards finds a player with media
     * loaded.
     */
    private fun openPlayer(intent: Intent): VideoPlayerActivity {
        val activity = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
        val player = activity.findViewById<PlayerView>(R.id.video_player).player!!
        waitFor("player ready") { player.playbackState == Player.STATE_READY }
        return activity
    }
}
