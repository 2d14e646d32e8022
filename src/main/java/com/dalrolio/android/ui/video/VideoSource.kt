/*
 * Holds one playable video: a local or remote URL, an optional cast stream, and display metadata.
 */
package com.dalrolio.android.ui.video

/**
 * Model for an individual video source.
 */
data class VideoSource (
        val name: String,
        val castSourceUrl: String?,
        val sourceUrl: String,
        val thumbnailSmall: String? = null,
        val title : String? = null,
        val vimeoId: String
) {
    /**
     * True only for https URLs.
     */
    val isStreaming get() = sourceUrl.startsWith("https://")

}
