package com.dalrolio.android.ui.video

import android.content.Context
import android.net.Uri

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.common.images.WebImage
import com.dalrolio.android.models.extensions.getVideoUrl
import com.dalrolio.android.models.wp.MblEdit
import com.dalrolio.android.models.wp.MblProduct
import com.dalrolio.android.models.wp.MblVideo

/**
 * Casts sourceUrl, not castSourceUrl.
 */
fun VideoSource.toCastMediaQueueItem(): MediaQueueItem {
    val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

    // With a blank title, the name becomes the title and there is no subtitle.
    if (title.isNullOrBlank()) {
        movieMetadata.putString(MediaMetadata.KEY_TITLE, name)
    } else {
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title)
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, name)
    }

    if (!thumbnailSmall.isNullOrBlank()) {
        // At most one image is added, so the image picker takes its single-image path.
        movieMetadata.addImage(WebImage(Uri.parse(thumbnailSmall)))
    }

    val mediaInfo = MediaInfo.Builder(sourceUrl)
            .setMetadata(movieMetadata)
            .build()

    return MediaQueueItem.Builder(mediaInfo)
            .setAutoplay(true)
            .setPreloadTime(20.0)
            .build()
}

/**
 * A null edit or null playlist gives an empty list. Every entry takes the edit's title.
 */
fun MblEdit?.toVideoSources(context: Context): List<VideoSource> {
    val videoList = mutableListOf<VideoSource>()
    this?.let {
        it.editPlaylist?.forEach { video ->
            videoList.add(VideoSource(
                    name = video.name,
                    castSourceUrl = video.streamLink,
                    sourceUrl = video.getVideoUrl(context),
                    thumbnailSmall = video.thumbnailSmall,
                    title = it.title,
                    vimeoId = video.vimeoId
            ))
        }
    }

    return videoList
}

fun MblProduct?.toVideoSources(context: Context): List<VideoSource> {
    val videoList = mutableListOf<VideoSource>()
    this?.let {
        // Flattens all playlists in order into one list.
        it.productPlaylist?.forEach { playlist ->
            playlist.videos.forEach { video ->
                videoList.add(VideoSource(
                        name = video.name,
                        castSourceUrl = video.streamLink,
                        sourceUrl = video.getVideoUrl(context),
                        thumbnailSmall = video.thumbnailSmall,
                        title = it.title,
                        vimeoId = video.vimeoId
                ))
            }
        }
    }

    return videoList
}

fun MblVideo?.toVideoSource(context: Context): List<VideoSource> {
    val videoList = mutableListOf<VideoSource>()
    // Gives at most one entry, with no title; a null video or null URL gives an empty list.
    this?.let { video ->
        video.getVideoUrl(context)?.let {
            videoList.add(VideoSource(
                    name = video.name,
                    castSourceUrl = video.streamLink,
                    sourceUrl = it,
                    thumbnailSmall = video.thumbnailSmall,
                    vimeoId = video.vimeoId
            ))
        }
    }

    return videoList
}
