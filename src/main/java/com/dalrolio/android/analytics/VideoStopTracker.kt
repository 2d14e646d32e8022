/*
 * Stopped-video event with the same two keys as the start and finish events: vimeo id and
 * streaming flag as a string.
 */
package com.dalrolio.android.analytics

import com.dalrolio.android.ui.video.VideoSource

class VideoStopTracker(videoSource: VideoSource): BaseTracker(AnalyticsManager.EVENT_STOPPED_VIDEO){

    init {
        _eventData.put(BaseTracker.KEY_VIMEO_ID, videoSource.vimeoId)
        _eventData.put(BaseTracker.KEY_IS_STREAMED, videoSource.isStreaming.toString())
    }

}
