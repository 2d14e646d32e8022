// Stand-in for the Cast SDK's MediaInfo (Cast needs a device; the SDK is not on this build's
// class path): a content id (URL) and its metadata.
package com.google.android.gms.cast

class MediaInfo private constructor(val contentId: String, val metadata: MediaMetadata?) {
    class Builder(private val contentId: String) {
        private var metadata: MediaMetadata? = null

        fun setMetadata(metadata: MediaMetadata?) = apply { this.metadata = metadata }

        fun build() = MediaInfo(contentId, metadata)
    }

    override fun toString() = "MediaInfo($contentId, $metadata)"
}
