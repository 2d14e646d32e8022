// Stand-in for the Cast SDK's MediaStatus (Cast needs a device; the SDK is not on this build's
// class path): a snapshot of the receiver's player and queue.
package com.google.android.gms.cast

class MediaStatus(
    val playerState: Int,
    val currentItemId: Int,
    val queueRepeatMode: Int,
    val streamPosition: Long,
    val queueItems: List<MediaQueueItem>
) {
    val mediaInfo: MediaInfo? get() = getQueueItemById(currentItemId)?.media

    fun getQueueItemById(itemId: Int): MediaQueueItem? = queueItems.firstOrNull { it.itemId == itemId }

    companion object {
        const val PLAYER_STATE_UNKNOWN = 0
        const val PLAYER_STATE_IDLE = 1
        const val PLAYER_STATE_PLAYING = 2
        const val PLAYER_STATE_PAUSED = 3
        const val REPEAT_MODE_REPEAT_OFF = 0
        const val REPEAT_MODE_REPEAT_ALL = 1
        const val REPEAT_MODE_REPEAT_SINGLE = 2
    }
}
