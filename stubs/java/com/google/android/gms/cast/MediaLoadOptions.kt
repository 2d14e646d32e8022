// Stand-in for the Cast SDK's MediaLoadOptions (Cast needs a device; the SDK is not on this
// build's class path): autoplay and start position of a single load.
package com.google.android.gms.cast

class MediaLoadOptions private constructor(val autoplay: Boolean, val playPosition: Long) {
    class Builder {
        private var autoplay = true
        private var playPosition = 0L

        fun setAutoplay(autoplay: Boolean) = apply { this.autoplay = autoplay }

        fun setPlayPosition(position: Long) = apply { playPosition = position }

        fun build() = MediaLoadOptions(autoplay, playPosition)
    }
}
