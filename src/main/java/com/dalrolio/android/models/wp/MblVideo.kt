/*
 * Holds one video's metadata: each link (HD, SD, stream) sits beside its own size field, next to
 * thumbnails, a duration and a vimeoId; the two mutable fields carry download details and are
 * marked with GsonExclude.
 */
package com.dalrolio.android.models.wp

import com.dalrolio.android.models.DownloadedItem
import com.dalrolio.android.utils.GsonExclude

/**
 * Only name and vimeoId lack defaults, so every caller must pass them; links and thumbnails
 * otherwise stay null, and duration and all three sizes start at zero.
 */
data class MblVideo(
    val duration: Int = 0,
    val hdLink: String? = null,
    val hdSize: Long = 0,
    val name: String,
    val sdLink: String? = null,
    val sdSize: Long = 0,
    val streamLink: String? = null,
    val streamSize: Long = 0,
    val thumbnailLarge: String? = null,
    val thumbnailSmall: String? = null,
    val vimeoId: String,

    @GsonExclude
    var downloadedItem: DownloadedItem? = null,
    @GsonExclude
    var downloadedTitle: String? = null
)
