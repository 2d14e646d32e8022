/*
 * Extension functions over an MblProduct whose videos live in a list of playlists. They flatten
 * productPlaylist to sum sizes and durations, search for a video, compute its position across all
 * playlists, and attach matching DownloadedItem records. They also choose between a cached image
 * and the remote one. Image lookup builds a relative path under product/ with getPathHeroImage or
 * getPathSquareImage, and a non-empty file at that path in filesDir wins over the remote URL.
 */
package com.dalrolio.android.models.extensions

import android.content.Context
import android.net.Uri
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.models.DownloadedItem
import com.dalrolio.android.models.wp.MblProduct
import com.dalrolio.android.models.wp.MblVideo
import com.dalrolio.android.utils.getFileExtension
import com.dalrolio.android.utils.secondsToFormattedTimeDisplay
import java.io.File

fun MblProduct?.getTotalFileSize(): Long {
    var totalFileSize: Long = 0
    // Walks every playlist in order and skips null video lists. A null product gives 0.
    this?.productPlaylist?.forEach { playList -> playList.videos?.forEach { video -> totalFileSize += video.getFileSizeBytes() } }
    return totalFileSize
}

fun MblProduct?.getTotalTimeLengthFormatted(context: Context?): String {
    if (this == null || context == null) return ""
    var totalLength = 0
    // Seconds from all playlists are summed into one Int before formatting. A null product or
    // context gives an empty string.
    this.productPlaylist?.forEach { playList -> playList.videos?.forEach { video -> totalLength += video.duration } }
    return totalLength.secondsToFormattedTimeDisplay(context)
}

fun MblProduct?.getVideoById(videoId: String): MblVideo? {
    // Returns from the function at the first video whose vimeoId matches, scanning playlists in
    // order.
    this?.productPlaylist?.forEach { playList -> playList.videos?.forEach { video -> if (video.vimeoId == videoId) return video } }
    return null
}

// Position across all playlists; 0 when the video is not found
fun MblProduct?.getOverallVideoPosition(video: MblVideo? = null): Int {
    if (this == null || video == null) return 0
    var position = 0
    var index = 0
    // index counts videos across all playlists. With two videos in the first playlist, the first
    // video of the second playlist gets position 2.
    this.productPlaylist?.forEach { playList ->
        for (item in playList.videos) {
            // Compares vimeoId rather than using object equality, unlike the MblEdit version.
            if (video.vimeoId == item.vimeoId) {
                position = index
                break
            }
            index++
        }
    }
    return position
}

fun List<MblProduct>?.mergeWithDownloadedItems(downloadedItemList: List<DownloadedItem>) {
    // An empty download list returns before any title or link is set, so existing downloadedItem
    // values stay as they were.
    if (this == null || downloadedItemList.isEmpty()) return
    val productList = mutableListOf<MblProduct>()
    this.forEach { product -> if (!product.productPlaylist.isNullOrEmpty()) productList += product }
    val videoList = mutableListOf<MblVideo>()
    // Each video of a product with playlists gets a title of the form "product title - video
    // name", for example "Yoga - Day 1".
    productList.forEach { product ->
        product.productPlaylist?.forEach { playList ->
            playList.videos?.forEach { video ->
                video.downloadedTitle = "${product.title} - ${video.name}"
                videoList += video
            }
        }
    }
    // Videos with no matching DownloadedItem are set to null. When videoIds repeat, the first
    // match wins.
    videoList.forEach { video ->
        val downloadedItem = downloadedItemList.firstOrNull { it.videoId == video.vimeoId }
        video.downloadedItem = downloadedItem
    }
}

fun MblProduct?.mergeWithDownloadedItems(downloadedItemList: List<DownloadedItem>) {
    this?.productPlaylist?.let { playLists ->
        val videoList = mutableListOf<MblVideo>()
        // Flattens all playlists first. Unlike the list version, this also runs for an empty
        // download list, where it sets every link to null.
        playLists.forEach { playlist -> playlist.videos?.let { videoList.addAll(it) } }
        videoList.forEach { video ->
            val downloadedItem = downloadedItemList.firstOrNull { it.videoId == video.vimeoId }
            video.downloadedItem = downloadedItem
        }
    }
}

fun MblProduct?.getUrlHeroImage(context: Context?): String? {
    return if (this == null || this.productHeroImage == null || context == null) {
        null
    } else {
        val folderHeroImage = this.getPathHeroImage()
        // A missing or zero-length file in filesDir falls back to the remote productHeroImage URL.
        val fileHeroImage = File(context.filesDir, folderHeroImage)
        if (fileHeroImage.exists() && fileHeroImage.length() > 0L) {
            DalroLioApp.log("Using Local Product Hero Image: ${this.productId}")
            Uri.fromFile(fileHeroImage).toString()
        } else {
            this.productHeroImage
        }
    }
}

fun MblProduct?.getUrlSquareImage(context: Context?): String? {
    return if (this == null || this.productSquareImage == null || context == null) {
        null
    } else {
        val folderSquareImage = this.getPathSquareImage()
        // Uses the same local-first lookup as the hero image, but with the square path.
        val fileSquareImage = File(context.filesDir, folderSquareImage)
        if (fileSquareImage.exists() && fileSquareImage.length() > 0L) {
            DalroLioApp.log("Using Local Product Square Image: ${this.productId}")
            Uri.fromFile(fileSquareImage).toString()
        } else {
            this.productSquareImage
        }
    }
}

fun MblProduct.getPathHeroImage(): String? {
    return if (this.productHeroImage == null) {
        null
    } else {
        // With productId 5 and an extension of png, this gives product/5/hero.png. A null
        // extension ends the path in hero. with a trailing dot.
        val extension = this.productHeroImage.getFileExtension()
        "product/${this.productId}/hero.${extension ?: ""}"
    }
}

fun MblProduct.getPathSquareImage(): String? {
    return if (this.productSquareImage == null) {
        null
    } else {
        // Built the same way as the hero path, with square as the file name, so getUrlSquareImage
        // checks this location.
        val extension = this.productSquareImage.getFileExtension()
        "product/${this.productId}/square.${extension ?: ""}"
    }
}
