/*
 * Started-video event with the source's vimeo id and its streaming flag, stored as a string since
 * event data is string-only.
 */
package com.dalrolio.android.analytics

import com.dalrolio.android.ui.video.VideoSource

class VideoStartTracker(videoSource: VideoSource): BaseTracker(AnalyticsManager.EVENT_STARTED_VIDEO){

    init {
        _eventData.put(BaseTracker.KEY_VIMEO_ID, videoSource.vimeoId)
        _eventData.put(BaseTracker.KEY_IS_STREAMED, videoSource.isStreaming.toString())
    }

}
