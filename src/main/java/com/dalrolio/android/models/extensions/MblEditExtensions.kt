/*
 * Extension functions that read an MblEdit's editPlaylist. They sum file sizes and durations, find
 * a video by vimeoId or by position, link each video to its matching DownloadedItem, and choose
 * between a locally stored image and the remote image URL. The image URL functions build their
 * local path with getPathHeroImage or getPathSquareImage. A non-empty file at that path under
 * filesDir wins over the remote URL.
 */
package com.dalrolio.android.models.extensions

import android.content.Context
import android.net.Uri
import com.dalrolio.android.R
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.models.DownloadedItem
import com.dalrolio.android.models.wp.MblEdit
import com.dalrolio.android.models.wp.MblVideo
import com.dalrolio.android.utils.getFileExtension
import com.dalrolio.android.utils.secondsToFormattedTimeDisplay
import java.io.File

fun MblEdit?.getTotalFileSize(): Long {
    var totalFileSize: Long = 0
    // A null edit or a null playlist gives 0. Sizes add up as a Long, so a total beyond the Int
    // range is kept.
    this?.editPlaylist?.forEach { video -> totalFileSize += video.getFileSizeBytes() }
    return totalFileSize
}

fun MblEdit?.getTotalTimeLengthFormatted(context: Context?): String {
    if (this == null || context == null) return ""
    var totalLength = 0
    // Durations are summed as seconds in an Int. A null playlist leaves the total at 0, and that 0
    // is still formatted.
    this.editPlaylist?.forEach { video -> totalLength += video.duration }
    return totalLength.secondsToFormattedTimeDisplay(context)
}

fun MblEdit?.getVideoById(videoId: String): MblVideo? {
    // When several videos share a vimeoId, the first match wins.
    return this?.editPlaylist?.firstOrNull { it.vimeoId == videoId }
}

fun MblEdit?.getOverallVideoPosition(video: MblVideo?): Int {
    if (this == null || video == null) return 0
    // Matches by equals on the whole video, not by vimeoId, and returns the zero-based index. If
    // nothing matches, the loop ends with index equal to the playlist size, for example 3 for
    // three videos. A null playlist gives 0.
    var index = 0
    this.editPlaylist?.forEach { item ->
        if (video == item) return index
        index++
    }
    return index
}

fun List<MblEdit>?.mergeWithDownloadedItems(context: Context, downloadedItemList: List<DownloadedItem>) {
    val videoList = mutableListOf<MblVideo>()
    this?.forEach { edit ->
        edit.editPlaylist?.let { videos ->
            if (videos.isNotEmpty()) {
                // Only videos from non-empty playlists get the localized title and are collected.
                videos.forEach { video ->
                    video.downloadedTitle = context.getString(R.string.downloaded_edit_title, video.name)
                }
                videoList += videos
            }
        }
    }
    // Every collected video is reassigned, so a video with no matching DownloadedItem gets null,
    // which clears any earlier link.
    videoList.forEach { video ->
        val downloadedItem = downloadedItemList.firstOrNull { item -> item.videoId == video.vimeoId }
        video.downloadedItem = downloadedItem
    }
}

/**
 * Uses the same matching as the list version, but leaves downloadedTitle untouched.
 */
fun MblEdit?.mergeWithDownloadedItems(downloadedItemList: List<DownloadedItem>) {
    this?.editPlaylist?.forEach { video ->
        val downloadedItem = downloadedItemList.firstOrNull { item -> item.videoId == video.vimeoId }
        video.downloadedItem = downloadedItem
    }
}

fun MblEdit?.getUrlHeroImage(context: Context?): String? {
    return if (this == null || this.editAfterImage == null || context == null) {
        null
    } else {
        val folderHeroImage = this.getPathHeroImage()
        // The relative path is resolved against app-private filesDir. A missing or zero-length
        // file falls back to the remote URL.
        val fileHeroImage = File(context.filesDir, folderHeroImage)
        if (fileHeroImage.exists() && fileHeroImage.length() > 0L) {
            DalroLioApp.log("Using Local Edit Hero Image: ${this.editId}")
            Uri.fromFile(fileHeroImage).toString()
        } else {
            this.editAfterImage
        }
    }
}

fun MblEdit?.getUrlSquareImage(context: Context?): String? {
    return if (this == null || this.editSquareImage == null || context == null) {
        null
    } else {
        val folderSquareImage = this.getPathSquareImage()
        // Uses the same local-first lookup as the hero image, but with the square path.
        val fileSquareImage = File(context.filesDir, folderSquareImage)
        if (fileSquareImage.exists() && fileSquareImage.length() > 0L) {
            DalroLioApp.log("Using Local Product Square Image: ${this.editId}")
            Uri.fromFile(fileSquareImage).toString()
        } else {
            this.editSquareImage
        }
    }
}

fun MblEdit.getPathHeroImage(): String? {
    return if (this.editAfterImage == null) {
        null
    } else {
        // With editId 7 and an extension of jpg, the path is edit/7/hero.jpg. A null extension
        // leaves a trailing dot, as in edit/7/hero. This is the same path the image URL functions
        // check.
        val extension = this.editAfterImage.getFileExtension()
        "edit/${this.editId}/hero.${extension ?: ""}"
    }
}

fun MblEdit.getPathSquareImage(): String? {
    return if (this.editSquareImage == null) {
        null
    } else {
        val extension = this.editSquareImage.getFileExtension()
        "edit/${this.editId}/square.${extension ?: ""}"
    }
}
