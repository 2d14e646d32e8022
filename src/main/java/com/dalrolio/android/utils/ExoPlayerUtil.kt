package com.dalrolio.android.utils

import android.content.Context

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

/**
 * Methods to handle common ExoPlayer behaviours
 */
class ExoPlayerUtil {
    companion object {

        /**
         * Matched as substrings anywhere in the URL by newMediaSource, not only as a suffix.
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
