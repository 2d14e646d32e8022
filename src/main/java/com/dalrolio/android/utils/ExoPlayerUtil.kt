/*
 * Builds adaptive-bitrate ExoPlayer instances and picks a media source type for a URL. newInstance
 * gives a player whose DefaultTrackSelector uses an AdaptiveTrackSelection factory;
 * newMediaSource, an extension on a nullable player, turns a URL into an HLS or progressive source
 * over a data source factory tied to the context.
 */
package com.dalrolio.android.utils

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.dalrolio.android.R

/**
 * Methods to handle common ExoPlayer behaviours
 */
class ExoPlayerUtil {
    companion object {

        /**
         * Both extensions are matched as substrings anywhere in the URL, not only as a suffix.
         */
        const val HLS_FILE_EXTENSION = "m3u8"
        const val MP4_FILE_EXTENSION = "mp4"

        /**
         * Quality adapts to bandwidth measured by the player's default meter. The default
         * parameters put no constraints on tracks.
         */
        fun newInstance(context: Context): SimpleExoPlayer {
            val trackSelectionFactory = AdaptiveTrackSelection.Factory()
            val trackSelector = DefaultTrackSelector(trackSelectionFactory)
            trackSelector.setParameters(DefaultTrackSelector.ParametersBuilder().build())
            return SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build()
        }

    }


}

fun SimpleExoPlayer?.newMediaSource(context: Context?, sourceUrl: String?): MediaSource? {
    var mediaSource: MediaSource? = null
    // The list order fixes the indices read below, 1 for the context and 2 for the URL; the player
    // only takes part in the null check, and mediaSource stays null unless this block assigns it.
    listOf(this, context, sourceUrl).whenAllNotNull {

        val context = it.get(1) as Context
        val url = it.get(2) as String

        val dataSourceFactory = DefaultDataSourceFactory(context,
                                                         context.getString(R.string.app_name)
        )

        // HLS is tested first, so a URL containing both "m3u8" and "mp4" gets an HlsMediaSource,
        // and a URL with neither yields null.
        mediaSource = when {
            url.contains(ExoPlayerUtil.HLS_FILE_EXTENSION) ->
                HlsMediaSource
                        .Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(url))
            url.contains(ExoPlayerUtil.MP4_FILE_EXTENSION) ->
                ProgressiveMediaSource
                        .Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(url))
            else -> null
        }
    }
    return mediaSource
}
