/*
 * Finished-video event recording the source's vimeo id and whether it was streamed, converted to a
 * string because event data holds only strings.
 */
package com.dalrolio.android.analytics

import com.dalrolio.android.ui.video.VideoSource

class VideoFinishedTracker(videoSource: VideoSource): BaseTracker(AnalyticsManager.EVENT_FINISHED_VIDEO){

    init {
        _eventData.put(BaseTracker.KEY_VIMEO_ID, videoSource.vimeoId)
        _eventData.put(BaseTracker.KEY_IS_STREAMED, videoSource.isStreaming.toString())
    }

}
