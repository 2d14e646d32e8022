/*
 * Plays a list of VideoSource entries either on a local ExoPlayer or on a Cast receiver. Callers
 * build an Intent through the companion, which serializes the list to JSON; onCreate parses it
 * back, and lifecycle callbacks create and release the player. castMediaQueue is rebuilt alongside
 * the local playlist, so a window index and a queue index refer to the same video. A session
 * listener and a remote-client callback switch playbackLocation between LOCAL and REMOTE, pausing
 * the local player and showing cover art while casting. Positions are kept per vimeoId in an
 * app-wide map, written on pause and read when the player is rebuilt.
 */
package com.dalrolio.android.ui.video

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.constraint.Group
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalrolio.android.R
import com.dalrolio.android.analytics.AnalyticsManager
import com.dalrolio.android.analytics.VideoFinishedTracker
import com.dalrolio.android.analytics.VideoStartTracker
import com.dalrolio.android.analytics.VideoStopTracker
import com.dalrolio.android.app.GlideApp
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.koin.AppModule
import com.dalrolio.android.models.extensions.getVideoUrl
import com.dalrolio.android.models.wp.MblEdit
import com.dalrolio.android.models.wp.MblProduct
import com.dalrolio.android.models.wp.MblVideo
import com.dalrolio.android.ui.base.BaseActivity
import com.dalrolio.android.utils.ExoPlayerUtil
import com.dalrolio.android.utils.newMediaSource
import com.dalrolio.android.utils.toggleVisible

import org.koin.android.ext.android.inject

/**
 * Casts castSourceUrl, the stream: a downloaded video's sourceUrl is a local file the receiver
 * can't reach.
 */
fun VideoSource.toCastMediaQueueItem(): MediaQueueItem {
    // The metadata always uses the movie media type, whichever source the entry came from.
    val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

    // Without a usable title the video name becomes the title. Otherwise the title is shown with
    // the name as subtitle, e.g. title "Course" and name "Part 1" give title "Course", subtitle
    // "Part 1".
    if (title.isNullOrBlank()) {
        movieMetadata.putString(MediaMetadata.KEY_TITLE, name)
    } else {
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title)
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, name)
    }

    // Only a non-blank small thumbnail is attached, so updatePlaybackLocation may find no images
    // for this item.
    if (!thumbnailSmall.isNullOrBlank()) {
        movieMetadata.addImage(WebImage(Uri.parse(thumbnailSmall)))
    }

    // When no stream link exists, sourceUrl is used instead.
    val mediaInfo = MediaInfo.Builder(castSourceUrl ?: sourceUrl)
            .setMetadata(movieMetadata)
            .build()

    // Each item autoplays and has a preload time of 20.0 seconds, so queued videos run on from one
    // to the next on the receiver.
    return MediaQueueItem.Builder(mediaInfo)
            .setAutoplay(true)
            .setPreloadTime(20.0)
            .build()
}

/**
 * Converts each video in the edit's playlist into a VideoSource that carries the edit's title. A
 * null edit or null playlist yields an empty list.
 */
fun MblEdit?.toVideoSources(context: Context): List<VideoSource> {
    val videoList = mutableListOf<VideoSource>()
    this?.let {
        it.editPlaylist?.forEach { video ->
            videoList.add(VideoSource(
                    name = video.name,
                    castSourceUrl = video.streamLink,
                    sourceUrl = video.getVideoUrl(context),
                    thumbnailSmall = video.thumbnailSmall,
                    title = it.title,
                    vimeoId = video.vimeoId
            ))
        }
    }

    return videoList
}

/**
 * Flattens every playlist of the product into one list in playlist order, giving each entry the
 * product's title. A null product or null playlist list yields an empty list.
 */
fun MblProduct?.toVideoSources(context: Context): List<VideoSource> {
    val videoList = mutableListOf<VideoSource>()
    this?.let {
        it.productPlaylist?.forEach { playlist ->
            playlist.videos.forEach { video ->
                videoList.add(VideoSource(
                        name = video.name,
                        castSourceUrl = video.streamLink,
                        sourceUrl = video.getVideoUrl(context),
                        thumbnailSmall = video.thumbnailSmall,
                        title = it.title,
                        vimeoId = video.vimeoId
                ))
            }
        }
    }

    return videoList
}

/**
 * Produces at most one entry, and only when getVideoUrl returns a non-null URL. No title is set,
 * so the cast metadata falls back to the name.
 */
fun MblVideo?.toVideoSources(context: Context): List<VideoSource> {
    val videoList = mutableListOf<VideoSource>()
    this?.let { video ->
        video.getVideoUrl(context)?.let {
            videoList.add(VideoSource(
                    name = video.name,
                    castSourceUrl = video.streamLink,
                    sourceUrl = it,
                    thumbnailSmall = video.thumbnailSmall,
                    vimeoId = video.vimeoId
            ))
        }
    }

    return videoList
}

@SuppressLint("InlinedApi")
class VideoPlayerActivity : BaseActivity(), Player.EventListener, PlayerControlView.VisibilityListener {

    /**
     * Set in onCreate from the intent JSON. initVideoPlayer and the session listener read it, so
     * it must be assigned before onStart runs.
     */
    private lateinit var videoSources: List<VideoSource>

    /**
     * The pending task that hides the toolbar again after a track-change title has been shown. It
     * is cleared when the player controls change visibility.
     */
    private var toolbarRunnable: Runnable? = null
    /**
     * The index of the video currently counted as playing. It starts from the intent extra and is
     * advanced in onTracksChanged, which uses it to detect a switch between videos.
     */
    private var mediaSourceIndex = 0
    private var exoPlayer: SimpleExoPlayer? = null

    private val analyticsManager: AnalyticsManager by inject()
    private val gson: Gson by inject()

    /**
     * initVideoPlayer reads this to decide whether the new local player should start on its own,
     * so it must be REMOTE before the player is built while casting.
     */
    private var playbackLocation = PlaybackLocation.LOCAL
    private var castContext: CastContext? = null
    private var castSessionManagerListener: SessionManagerListener<CastSession>? = null
    private var castSession: CastSession? = null
    /**
     * Cast items built in the same order as the local media sources. A local window index
     * therefore addresses the same video here.
     */
    private val castMediaQueue: MutableList<MediaQueueItem> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        // The listener object is created before castContext is fetched, but it is only registered
        // in onResume.
        initCastListener()

        castContext = CastContext.getSharedInstance(this)
        castSession = castContext?.sessionManager?.currentCastSession

        initViews()
        initToolbar()

        // Missing extras make the lookup throw. The exception is caught and logged, with the
        // user's email when a user is stored, and an empty JSON string leads to an empty source
        // list.
        val videoSourcesJson = try {
            intent.extras.getString(EXTRA_VIDEO_SOURCES, "")
        } catch (e: Exception) {
            datastore.mblUser?.let { user ->
                DalroLioApp.logThrowable(
                    Exception(
                        "User ${user.email} in VideoActivity " +
                                "w/o video sources",
                        e
                    )
                )
            } ?: kotlin.run {
                DalroLioApp.logThrowable(Exception("No User in VideoActivity w/o video sources", e))
            }
            ""
        }

        // Gson needs the TypeToken to rebuild a List<VideoSource> rather than a list of maps.
        videoSources = if (videoSourcesJson.isNotBlank()) {
            gson.fromJson(videoSourcesJson, object : TypeToken<List<VideoSource>>() {}.type)
        } else emptyList()

        mediaSourceIndex = intent.extras.getInt(EXTRA_MEDIA_INDEX, 0)

        // If a session is already connected, switching to REMOTE here, before onStart, keeps the
        // local player from auto-playing when it is built.
        if (castSession?.isConnected == true) updatePlaybackLocation(PlaybackLocation.REMOTE)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menu?.let {
            menuInflater.inflate(R.menu.menu_video_player, menu)

            // Turns the menu item into a media route button that opens the Cast device picker.
            CastButtonFactory.setUpMediaRouteButton(applicationContext, menu, R.id.menu_route_menu_item)

        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Above API 23 (M) the player lives from onStart to onStop, so it keeps playing while visible
     * but unfocused, for example in multi-window. On older versions onResume and onPause own it.
     */
    override fun onStart() {
        super.onStart()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            initVideoPlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        // Also builds the player on newer versions if onStart did not leave one.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || exoPlayer == null) {
            initVideoPlayer()
        }
        // The listener is only registered while resumed. When a session is already connected, the
        // location is forced to REMOTE and remote status updates are followed.
        castSessionManagerListener?.let {
            castContext?.sessionManager?.addSessionManagerListener(it, CastSession::class.java)

            if (castSession?.isConnected == true) {
                updatePlaybackLocation(PlaybackLocation.REMOTE)
                castSession?.remoteMediaClient?.registerCallback(updateLocationRemoteClientCallback)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            releaseVideoPlayer()
        }
    }

    override fun onPause() {
        super.onPause()

        // Saves the position before any release, because releaseVideoPlayer nulls exoPlayer. The
        // bounds check skips indexes with no matching source.
        exoPlayer?.let {
            val windowIndex = it.currentWindowIndex
            val position = it.currentPosition
            if (windowIndex < videoSources.size) {
                DalroLioApp.videoPlaybackLocationMap[videoSources[windowIndex].vimeoId] = position
            }
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            releaseVideoPlayer()
        }

        // Mirrors onResume: remote status updates and session events are ignored while paused.
        castSession?.remoteMediaClient?.unregisterCallback(updateLocationRemoteClientCallback)
        castSessionManagerListener?.let {
            castContext?.sessionManager?.removeSessionManagerListener(it, CastSession::class.java)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Gaining focus returns to full-screen immersive mode. Losing it, for example to a dialog,
        // shows the bars again with a stable layout.
        if (hasFocus) {
            hideSystemUi()
        } else {
            showSystemUI()
        }
    }

    private fun hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            // Hide the nav bar and status bar
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    private fun showSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = (
                    // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

    private fun initCastListener() {
        // Successful start or resume hands playback to the receiver. Any failure or end returns to
        // local playback. The transitional callbacks are left empty.
        castSessionManagerListener = object : SessionManagerListener<CastSession> {
            override fun onSessionStarted(session: CastSession?, sessionId: String?) {
                session?.let {
                    onChromecastConnected(it)
                }
            }

            override fun onSessionResumed(session: CastSession?, wasSuspended: Boolean) {
                session?.let {
                    onChromecastConnected(it)
                }
            }

            override fun onSessionResumeFailed(session: CastSession?, error: Int) {
                onChromecastDisconnected()
            }

            override fun onSessionStartFailed(session: CastSession?, error: Int) {
                onChromecastDisconnected()
            }

            override fun onSessionEnded(session: CastSession?, error: Int) {
                onChromecastDisconnected()
            }

            override fun onSessionEnding(session: CastSession?) {
            }

            override fun onSessionResuming(session: CastSession?, sessionId: String?) {
            }

            override fun onSessionStarting(session: CastSession?) {
            }

            override fun onSessionSuspended(session: CastSession?, reason: Int) {
            }

            // Pauses the local player and loads the same video and position remotely, autoplaying
            // only if it was playing locally. Nothing is loaded when no sources exist or no player
            // is live, but the menu is still refreshed so the cast button shows the new state.
            private fun onChromecastConnected(session: CastSession) {
                castSession = session

                if (videoSources.isNotEmpty() && exoPlayer != null) {
                    exoPlayer?.let {
                        val wasPlaying = it.playWhenReady
                        it.playWhenReady = false
                        loadRemoteMedia(it.currentWindowIndex, it.currentPosition, wasPlaying)
                    }
                }
                invalidateOptionsMenu()
            }

            // Switching to LOCAL pulls the remote position back into the local player; see
            // updatePlaybackLocation.
            private fun onChromecastDisconnected() {
                updatePlaybackLocation(PlaybackLocation.LOCAL)
                invalidateOptionsMenu()
            }
        }
    }

    private fun initToolbar() {
        // The toolbar is optional in the layout. When present it shows only an up arrow, because
        // the title is drawn by a separate TextView.
        findViewById<Toolbar?>(R.id.video_toolbar)?.let { toolbar ->
            setSupportActionBar(toolbar)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowTitleEnabled(false)
            }

        }
    }

    /**
     * Registers this activity for controller visibility changes so the toolbar is shown and hidden
     * together with the playback controls.
     */
    private fun initViews() {
        findViewById<PlayerView>(R.id.video_player)
            .findViewById<PlayerControlView>(R.id.exo_controller)
            .addVisibilityListener(this)
    }

    private fun initVideoPlayer() {
        // the cast queue mirrors the playlist that is rebuilt below
        castMediaQueue.clear()

        // A new player is built on every call. The previous one must already have been released by
        // releaseVideoPlayer.
        exoPlayer = ExoPlayerUtil.newInstance(this)
        exoPlayer?.addListener(this)
        // Auto-play only when playing locally. While casting, the local player stays paused behind
        // the cover art.
        exoPlayer?.playWhenReady = (playbackLocation == PlaybackLocation.LOCAL)

        findViewById<PlayerView?>(R.id.video_player)?.player = exoPlayer

        // A single source is played directly and resumes from its saved position. A saved position
        // of 0 means no seek is made.
        if (videoSources.size == 1) {
            val mediaSource = exoPlayer.newMediaSource(this@VideoPlayerActivity, videoSources[0].sourceUrl)
            mediaSource?.let {
                exoPlayer?.prepare(mediaSource)

                val pos = DalroLioApp.videoPlaybackLocationMap.getOrElse(videoSources[0].vimeoId) { 0L }
                if (pos != 0L) {
                    exoPlayer?.seekTo(pos)
                }

                // The cast item is added only when a media source was created, keeping the queue
                // aligned with the local playlist.
                castMediaQueue.add(videoSources[0].toCastMediaQueueItem())
            }

        } else {

            // Several sources are concatenated into one timeline in list order. Sources that
            // produce no media source are skipped in both lists, so indices stay in step.
            val mediaSource = ConcatenatingMediaSource()

            videoSources.forEach { videoSource ->
                with(exoPlayer.newMediaSource(this@VideoPlayerActivity, videoSource.sourceUrl)) {
                    this?.let {
                        mediaSource.addMediaSource(this)
                        castMediaQueue.add(videoSource.toCastMediaQueueItem())
                    }
                }
            }

            exoPlayer?.prepare(mediaSource)
            // Seeks to the start index given in the intent, at that video's saved position or 0.
            // An index past the end leaves the player at the first window.
            if (mediaSourceIndex < mediaSource.size) {
                val pos = DalroLioApp.videoPlaybackLocationMap
                    .getOrElse(videoSources[mediaSourceIndex].vimeoId) { 0L }
                exoPlayer?.seekTo(mediaSourceIndex, pos)
            }
        }
    }

    /**
     * Sends the local playlist to the connected receiver. A one-shot callback opens
     * ExpandedControlsActivity on the first status update and then unregisters itself. The
     * location callback is also registered so the screen switches to cover art.
     */
    private fun loadRemoteMedia(queuePosition: Int, playbackPosition: Long, autoPlay: Boolean) {
        castSession?.remoteMediaClient?.let { remoteMediaClient ->
            remoteMediaClient.registerCallback(object : RemoteMediaClient.Callback() {
                override fun onStatusUpdated() {
                    val intent = Intent(this@VideoPlayerActivity, ExpandedControlsActivity::class.java)
                    startActivity(intent)
                    remoteMediaClient.unregisterCallback(this)
                }
            })

            remoteMediaClient.registerCallback(updateLocationRemoteClientCallback)

            // A single video is loaded directly at the given position, with autoplay as requested.
            if (castMediaQueue.size == 1) {
                val mediaLoadOptions = MediaLoadOptions.Builder()
                    .setAutoplay(autoPlay)
                    .setPlayPosition(playbackPosition)
                    .build()
                remoteMediaClient.load(castMediaQueue[0].media, mediaLoadOptions)

            } else {

                val indexToJumpTo: Int

                // The queue is loaded only when the receiver has no current item. Either way
                // playback then jumps to the item at queuePosition, at playbackPosition, and is
                // started explicitly, so autoPlay is not applied on this path.
                if (remoteMediaClient.currentItem == null) {
                    remoteMediaClient.queueLoad(
                        castMediaQueue.toTypedArray(),
                        queuePosition,
                        MediaStatus.REPEAT_MODE_REPEAT_OFF,
                        null
                    )
                    indexToJumpTo = queuePosition
                } else {
                    indexToJumpTo = queuePosition
                }

                remoteMediaClient.queueJumpToItem(castMediaQueue[indexToJumpTo].itemId, playbackPosition, null)
                remoteMediaClient.play()
            }
        }
    }


    /**
     * Nulling the reference lets onResume detect that a new player is needed.
     */
    private fun releaseVideoPlayer() {
        exoPlayer?.release()
        exoPlayer = null
    }

    /**
     * A null or blank url shows the local player and toolbar title. Otherwise the image is loaded
     * into the cover view with a "currently casting" caption built from the title (empty when
     * null), and the player and title are hidden.
     */
    private fun setCoverArtStatus(url: String?, title: String? = null) {
        if (url == null || url.isBlank()) {
            findViewById<Group?>(R.id.video_cover_art_group)?.toggleVisible(false)
            findViewById<PlayerView?>(R.id.video_player)?.toggleVisible(true)
            findViewById<TextView?>(R.id.video_toolbar_title)?.toggleVisible(true)
        } else {
            GlideApp.with(this)
                .load(url)
                .into(findViewById<ImageView>(R.id.video_cover_art))

            findViewById<TextView?>(R.id.video_cover_art_title)?.text = this@VideoPlayerActivity.getString(
                    R.string.video_currently_casting,
                    title ?: ""
                )

            findViewById<Group?>(R.id.video_cover_art_group)?.toggleVisible(true)
            findViewById<PlayerView?>(R.id.video_player)?.toggleVisible(false)
            findViewById<TextView?>(R.id.video_toolbar_title)?.toggleVisible(false)
        }
    }

    /**
     * Records the new location and updates the screen. On LOCAL it also resyncs the local player
     * from the receiver; on REMOTE it shows cover art for the video being cast.
     */
    private fun updatePlaybackLocation(location: PlaybackLocation) {
        playbackLocation = location
        if (location == PlaybackLocation.LOCAL) {
            // Finds the local index whose cast item id matches the remote current item, then seeks
            // there at the remote position. For example, queue ids [5, 6, 7] with current id 6
            // give index 1. No match, or no current item, gives index 0.
            castContext?.sessionManager?.currentCastSession?.remoteMediaClient?.apply {
                val mediaQueueItem = currentItem
                val position = approximateStreamPosition

                val index = castMediaQueue.foldIndexed(0) { index, acc, queueItem ->
                    if (queueItem.itemId == (mediaQueueItem?.itemId ?: 0)) index else acc
                }

                exoPlayer?.seekTo(index, position)
            }
            // The local player is paused after returning from casting, even when a session was
            // still present.
            exoPlayer?.playWhenReady = false
            setCoverArtStatus(null)
        } else {
            // Cover art defaults to the local current video. It is replaced by the receiver's
            // first image and title when the receiver reports a current item.
            val index = exoPlayer?.currentWindowIndex ?: 0

            var imgUrl: String? = videoSources[index].thumbnailSmall
            var coverTitle: String? = videoSources[index].name

            castContext?.sessionManager?.currentCastSession?.remoteMediaClient?.apply {
                currentItem?.let { mediaQueueItem ->
                    imgUrl = mediaQueueItem.media?.metadata?.images?.get(0)?.url?.toString()

                    coverTitle = mediaQueueItem.media?.metadata?.getString(MediaMetadata.KEY_TITLE)
                    // When a subtitle exists it is joined as "title : subtitle". For example,
                    // "Course" and "Part 1" give "Course : Part 1".
                    coverTitle = if (mediaQueueItem.media?.metadata?.containsKey(MediaMetadata.KEY_SUBTITLE) == true) {
                        "$coverTitle : ${mediaQueueItem.media?.metadata?.getString(MediaMetadata.KEY_SUBTITLE)}"
                    } else {
                        coverTitle
                    }
                }
            }
            setCoverArtStatus(imgUrl, coverTitle)
        }
    }

    /**
     * Called when the player moves to another video. It updates the toolbar title, briefly reveals
     * a hidden toolbar, and detects a change of video for analytics.
     */
    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
        DalroLioApp.log("onTracksChanged: playWhenReady: ${exoPlayer?.playWhenReady}  playbackState: ${exoPlayer?.playbackState}")
        exoPlayer?.let { exoPlayer ->

            val index = exoPlayer.currentWindowIndex
            if (index < videoSources.size) {
                findViewById<TextView?>(R.id.video_toolbar_title)?.text = videoSources[index].name

                // show the title
                if (findViewById<Toolbar?>(R.id.video_toolbar)?.visibility == View.GONE) {
                    // The toolbar is shown for TRACK_TITLE_SHOW_TIMESPAN_MS (3000 ms) and then
                    // hidden by the saved runnable, unless onVisibilityChange cancels it first.
                    findViewById<Toolbar?>(R.id.video_toolbar)?.toggleVisible(true)
                    toolbarRunnable = Runnable {
                        findViewById<Toolbar?>(R.id.video_toolbar)?.toggleVisible(false)
                    }
                    findViewById<Toolbar?>(R.id.video_toolbar)?.postDelayed(toolbarRunnable, TRACK_TITLE_SHOW_TIMESPAN_MS)
                }
            }

            // Only a ready, playing player counts as a video switch. The previous video gets a
            // stop event and loses its saved position, the new one gets a start event, and
            // mediaSourceIndex moves to the new index.
            if (exoPlayer.playbackState == Player.STATE_READY && exoPlayer.playWhenReady && index != mediaSourceIndex) {
                // Media Source Index has changed
                // log the video stopped event for the previous Index
                val prevVideoSource = videoSources[mediaSourceIndex]
                DalroLioApp.videoPlaybackLocationMap.remove(prevVideoSource.vimeoId)
                analyticsManager.logEvent(VideoStopTracker(prevVideoSource))

                // log the video play event for the new index
                val newVideoSource = videoSources[index]
                analyticsManager.logEvent(VideoStartTracker(newVideoSource))

                mediaSourceIndex = index
            }
        }
    }

    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {}

    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {}

    /**
     * Shows the error message, or a generic text when there is none.
     */
    override fun onPlayerError(error: ExoPlaybackException?) {
        Toast.makeText(this@VideoPlayerActivity, error?.message ?: "Playback Error", Toast.LENGTH_SHORT).show()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        DalroLioApp.log(
            "onPlayerStateChanged: playWhenReady: $playWhenReady " +
                    " playbackState: $playbackState"
        )

        // The progress mask appears only while buffering with playback requested, not while paused
        // during a buffer.
        findViewById<FrameLayout?>(R.id.mbl_progress_mask)?.toggleVisible(
            playWhenReady && (playbackState == Player.STATE_BUFFERING)
        )

        val videoSource = exoPlayer?.let { exoPlayer ->
            val windowIndex = exoPlayer.currentWindowIndex
            // The range check yields null for any index without a matching source, and then no
            // analytics event is sent.
            if (windowIndex in 0 until videoSources.size) {
                videoSources[windowIndex]
            } else null
        }

        videoSource?.let { videoSrc ->
            if (playWhenReady && playbackState == Player.STATE_READY) {
                analyticsManager.logEvent(VideoStartTracker(videoSrc))
            } else if (!playWhenReady && playbackState == Player.STATE_READY) {
                analyticsManager.logEvent(VideoStopTracker(videoSrc))
            } else if (playbackState == Player.STATE_ENDED) {
                DalroLioApp.videoPlaybackLocationMap.remove(videoSrc.vimeoId)
                analyticsManager.logEvent(VideoFinishedTracker(videoSrc))
            }
        }
    }

    override fun onPositionDiscontinuity(reason: Int) {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    override fun onSeekProcessed() {}

    // From VisibilityListener

    override fun onVisibilityChange(visibility: Int) {
        // A pending auto-hide is cancelled, so the toolbar follows the controller's visibility
        // from here on.
        toolbarRunnable?.let { toolbarRunnable ->
            findViewById<Toolbar?>(R.id.video_toolbar)?.removeCallbacks(toolbarRunnable)
        }
        toolbarRunnable = null
        findViewById<Toolbar?>(R.id.video_toolbar)?.visibility = visibility
    }

    /**
     * Recomputes the location on every remote status update: REMOTE while the stored session is
     * connected, LOCAL when it is disconnected or null.
     */
    private val updateLocationRemoteClientCallback: RemoteMediaClient.Callback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() {
            updatePlaybackLocation(castSession?.isConnected?.let {
                if (it) PlaybackLocation.REMOTE else PlaybackLocation.LOCAL
            } ?: PlaybackLocation.LOCAL)
        }
    }

    private enum class PlaybackLocation {
        LOCAL,
        REMOTE
    }

    companion object {
        /**
         * Intent extra keys written by newIntent and read in onCreate.
         */
        const val EXTRA_MEDIA_INDEX = "mbl:media:index"
        const val EXTRA_VIDEO_SOURCES = "mbl:video:sources"
        const val TRACK_TITLE_SHOW_TIMESPAN_MS = 3000L

        /**
         * Starts at the given playlist position, or at 0 when none is given.
         */
        fun editIntent(context: Context, edit: MblEdit, position: Int? = null) =
            newIntent(context = context, videoSources = edit.toVideoSources(context), mediaIndex = position ?: 0)

        fun videoIntent(context: Context, video: MblVideo) =
            newIntent(context = context, videoSources = video.toVideoSources(context), mediaIndex = 0)

        fun newIntent(context: Context, videoSources: List<VideoSource>, mediaIndex: Int = 0): Intent {
            return Intent(context, VideoPlayerActivity::class.java).apply {
                // The list travels as JSON through Gson; onCreate parses it back with a TypeToken.
                putExtra(EXTRA_VIDEO_SOURCES, AppModule.gson.toJson(videoSources))
                putExtra(EXTRA_MEDIA_INDEX, mediaIndex)
            }
        }

        fun productIntent(context: Context, product: MblProduct, position: Int? = null) =
            newIntent(context = context, videoSources = product.toVideoSources(context), mediaIndex = position ?: 0)
    }
}
