/*
 * Extension functions on MblVideo work out file sizes, relative storage paths and playable URLs,
 * and prefer a file saved under the app's filesDir over a remote link. getUrlThumbnail and
 * getVideoUrl resolve the paths from getPathThumbnailSmall and getPathDownload against
 * ctx.filesDir, so they find only files saved at those same relative paths. A null receiver or
 * context gives 0, "" or null instead of throwing.
 */
package com.dalrolio.android.models.extensions

import android.content.Context
import android.net.Uri
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.models.DownloadedItem
import com.dalrolio.android.models.wp.MblVideo
import com.dalrolio.android.utils.getFileExtension
import com.dalrolio.android.utils.secondsToFormattedTimeDisplay
import java.io.File

fun MblVideo?.getFileSizeBytes(): Long {

    if (this == null) return 0L

    // The downloaded quality picks the size, so a null downloadedItem or any other quality falls
    // back to streamSize.
    return when (downloadedItem?.videoQuality) {
        DownloadedItem.VIDEO_SD -> sdSize
        DownloadedItem.VIDEO_HD -> hdSize
        else -> streamSize
    }
}

fun List<MblVideo>.getTotalFileSizeBytes(): Long {
    return this.sumOf { it.getFileSizeBytes() }
}

fun MblVideo.getPathThumbnailSmall(): String? {

    if (thumbnailSmall == null) return null

    val ext = thumbnailSmall.getFileExtension()
    // For example vimeoId 42 with a png thumbnail gives video/42/thumbsmall.png, and a null
    // extension leaves the path ending in a dot.
    return "video/${vimeoId}/thumbsmall.${ext.orEmpty()}"
}

fun MblVideo.getPathDownload(videoQuality: Int): String? {

    val size: String
    val url: String?

    when (videoQuality) {
        DownloadedItem.VIDEO_SD -> {
            size = "sd"
            url = sdLink
        }
        DownloadedItem.VIDEO_HD -> {
            size = "hd"
            url = hdLink
        }
        else -> {
            size = ""
            url = null
        }
    }

    // Only SD and HD have links, so any other quality, or a blank link, gives no path.
    if (url.isNullOrBlank()) return null
    val rawExt = url.getFileExtension()
    // Strip anything trailing a known video extension (e.g. query parameters)
    val ext = when {
        rawExt != null && rawExt.startsWith("mp4") -> "mp4"
        rawExt != null && rawExt.startsWith("m3u8") -> "m3u8"
        else -> rawExt
    }

    return "video/${vimeoId}/${size}.${ext.orEmpty()}"
}

fun MblVideo?.getTimeLengthFormatted(ctx: Context?): String =
        if (this == null || ctx == null) "" else duration.secondsToFormattedTimeDisplay(ctx)

fun MblVideo?.getUrlThumbnail(ctx: Context?): String? {

    if (this == null || ctx == null) return null

    val filePath = getPathThumbnailSmall()
    val file = filePath?.let { File(ctx.filesDir, it) }

    // An empty file counts as missing and the remote URL is used instead, with thumbnailLarge only
    // when thumbnailSmall is null.
    return if (file != null && file.exists() && file.length() > 0) {
        DalroLioApp.log("Using Local Video Thumbnail: $vimeoId")
        Uri.fromFile(file).toString()
    } else {
        thumbnailSmall ?: thumbnailLarge
    }
}

fun MblVideo?.getVideoUrl(ctx: Context?): String {

    if (this == null || ctx == null) return ""

    // The downloaded file of either quality is looked for, sd first. Without one the stream link
    // is returned, or "" when there is none.
    val file = listOf(DownloadedItem.VIDEO_SD, DownloadedItem.VIDEO_HD).mapNotNull { quality -> getPathDownload(quality)?.let { File(ctx.filesDir, it) } }
            .firstOrNull { it.exists() }

    return if (file != null) {
        DalroLioApp.log("Using local video file as source: $vimeoId")
        Uri.fromFile(file).toString()

    } else {
        streamLink ?: ""
    }
}
