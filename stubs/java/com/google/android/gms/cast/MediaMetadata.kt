// Stand-in for the Cast SDK's MediaMetadata (Cast needs a device; the SDK is not on this build's
// class path): typed string fields and images of one media item.
package com.google.android.gms.cast

import com.google.android.gms.common.images.WebImage

class MediaMetadata(val mediaType: Int = MEDIA_TYPE_GENERIC) {
    private val strings = LinkedHashMap<String, String?>()
    private val imageList = ArrayList<WebImage>()

    val images: List<WebImage> get() = imageList

    fun putString(key: String, value: String?) { strings[key] = value }

    fun getString(key: String): String? = strings[key]

    fun containsKey(key: String): Boolean = strings.containsKey(key)

    fun addImage(image: WebImage) { imageList.add(image) }

    override fun toString() = "MediaMetadata(type=$mediaType, $strings, images=${imageList.map { it.url }})"

    companion object {
        const val MEDIA_TYPE_GENERIC = 0
        const val MEDIA_TYPE_MOVIE = 1
        const val KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE"
        const val KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE"
    }
}
