// Stand-in for the Cast SDK's RemoteMediaClient (Cast needs a device; the SDK is not on this
// build's class path): a simulated receiver that keeps the loaded queue, the current item, the
// play state and position, and tells its callbacks (posted on the main looper) after each change.
package com.google.android.gms.cast.framework.media

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaStatus
import org.json.JSONObject

class RemoteMediaClient internal constructor() {
    abstract class Callback {
        open fun onStatusUpdated() {}
        open fun onQueueStatusUpdated() {}
    }

    private val handler = Handler(Looper.getMainLooper())
    private val callbacks = LinkedHashSet<Callback>()
    private var queue: List<MediaQueueItem> = emptyList()
    private var currentIndex = -1
    private var nextItemId = 1
    private var repeatMode = MediaStatus.REPEAT_MODE_REPEAT_OFF
    private var playerState = MediaStatus.PLAYER_STATE_IDLE
    private var position = 0L
    private var playingSince = 0L

    val currentItem: MediaQueueItem? get() = queue.getOrNull(currentIndex)

    val mediaInfo: MediaInfo? get() = currentItem?.media

    val isPlaying: Boolean get() = playerState == MediaStatus.PLAYER_STATE_PLAYING

    /** Position in ms, advanced by the time spent playing since the last change. */
    val approximateStreamPosition: Long
        get() = if (isPlaying) position + (SystemClock.elapsedRealtime() - playingSince) else position

    val mediaStatus: MediaStatus?
        get() = currentItem?.let { MediaStatus(playerState, it.itemId, repeatMode, approximateStreamPosition, queue) }

    fun registerCallback(callback: Callback) { callbacks.add(callback) }

    fun unregisterCallback(callback: Callback) { callbacks.remove(callback) }

    fun load(mediaInfo: MediaInfo, options: MediaLoadOptions) {
        val item = MediaQueueItem.Builder(mediaInfo).setAutoplay(options.autoplay).build()
        setQueue(arrayOf(item), 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, options.playPosition, options.autoplay)
    }

    fun queueLoad(items: Array<MediaQueueItem>, startIndex: Int, repeatMode: Int, customData: JSONObject?) {
        require(startIndex in items.indices) { "Invalid startIndex $startIndex for ${items.size} items" }
        setQueue(items, startIndex, repeatMode, 0L, items[startIndex].autoplay)
    }

    fun queueJumpToItem(itemId: Int, playPosition: Long, customData: JSONObject?) {
        val index = queue.indexOfFirst { it.itemId == itemId }
        if (index < 0) {
            Log.w(TAG, "queueJumpToItem: no item $itemId in queue $queue")
            return
        }
        currentIndex = index
        setState(MediaStatus.PLAYER_STATE_PLAYING, playPosition)
    }

    fun queueNext(customData: JSONObject?) = jumpBy(1)

    fun queuePrev(customData: JSONObject?) = jumpBy(-1)

    fun play() = setState(MediaStatus.PLAYER_STATE_PLAYING, approximateStreamPosition)

    fun pause() = setState(MediaStatus.PLAYER_STATE_PAUSED, approximateStreamPosition)

    fun togglePlayback() = if (isPlaying) pause() else play()

    fun seek(position: Long) = setState(playerState, position)

    /** The session ended: the receiver forgets its queue. */
    internal fun release() {
        queue = emptyList()
        currentIndex = -1
        playerState = MediaStatus.PLAYER_STATE_IDLE
        callbacks.clear()
    }

    private fun jumpBy(delta: Int) {
        val index = currentIndex + delta
        if (index in queue.indices) {
            currentIndex = index
            setState(MediaStatus.PLAYER_STATE_PLAYING, 0L)
        }
    }

    private fun setQueue(items: Array<MediaQueueItem>, startIndex: Int, repeatMode: Int, startPosition: Long, autoplay: Boolean) {
        items.forEach { it.itemId = nextItemId++ }
        queue = items.toList()
        currentIndex = startIndex
        this.repeatMode = repeatMode
        Log.i(TAG, "loaded queue $queue, current ${currentItem?.itemId}")
        setState(if (autoplay) MediaStatus.PLAYER_STATE_PLAYING else MediaStatus.PLAYER_STATE_PAUSED, startPosition)
    }

    private fun setState(state: Int, newPosition: Long) {
        if (currentItem == null) return
        playerState = state
        position = newPosition
        playingSince = SystemClock.elapsedRealtime()
        val snapshot = callbacks.toList()
        handler.post {
            snapshot.filter { it in callbacks }.forEach { it.onStatusUpdated() }
        }
    }

    private companion object {
        const val TAG = "RemoteMediaClient"
    }
}
