package com.dalrolio.android.services

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hears the system DownloadManager report a finished download and hands its id to
 * VideoMoveService, which copies the file into app storage or drops a failed download.
 */
class DownloadCompleteReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
            // A missing id reads as 0, which VideoMoveService ignores.
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
            VideoMoveService.enqueueWork(context, downloadId)
        }
    }
}
