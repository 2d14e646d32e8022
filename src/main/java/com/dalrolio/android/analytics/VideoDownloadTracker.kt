/*
 * Video-download event carrying only the downloaded item's video id under the vimeoId key.
 */
package com.dalrolio.android.analytics

import com.dalrolio.android.models.DownloadedItem

class VideoDownloadTracker(downloadedItem: DownloadedItem): BaseTracker(AnalyticsManager.EVENT_VIDEO_DOWNLOAD) {

    init {
        _eventData.put(BaseTracker.KEY_VIMEO_ID, downloadedItem.videoId)
    }
}
