// Stand-in for the Cast SDK's ImagePicker (Cast needs a device; the SDK is not on this build's
// class path): chooses a media item's image for a use; by default its first image.
package com.google.android.gms.cast.framework.media

import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage

open class ImagePicker {
    open fun onPickImage(mediaMetadata: MediaMetadata?, imageHints: ImageHints): WebImage? =
        mediaMetadata?.images?.firstOrNull()
}
