// Stand-in for the Cast SDK's MediaQueueItem (Cast needs a device; the SDK is not on this build's
// class path): one queue entry; RemoteMediaClient.queueLoad gives it its item id.
package com.google.android.gms.cast

class MediaQueueItem private constructor(val media: MediaInfo, val autoplay: Boolean, val preloadTime: Double) {
    /** INVALID_ITEM_ID until a queue load assigns one. */
    var itemId: Int = INVALID_ITEM_ID
        internal set

    class Builder(private val media: MediaInfo) {
        private var autoplay = true
        private var preloadTime = 0.0

        fun setAutoplay(autoplay: Boolean) = apply { this.autoplay = autoplay }

        fun setPreloadTime(seconds: Double) = apply { preloadTime = seconds }

        fun build() = MediaQueueItem(media, autoplay, preloadTime)
    }

    override fun toString() = "MediaQueueItem(id=$itemId, ${media.contentId})"

    companion object {
        const val INVALID_ITEM_ID = 0
    }
}
