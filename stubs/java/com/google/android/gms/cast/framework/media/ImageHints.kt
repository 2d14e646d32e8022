// Stand-in for the Cast SDK's ImageHints (Cast needs a device; the SDK is not on this build's
// class path): what an image is for and its wanted size.
package com.google.android.gms.cast.framework.media

class ImageHints(val type: Int, val widthInPixels: Int, val heightInPixels: Int)
