/*
 * Stores one video download as a Room row in the downloadeditems table, keyed by videoId so each
 * video has at most one row. The companion's Int constants encode download status and video
 * quality.
 */
package com.dalrolio.android.models

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.IntDef
import io.reactivex.annotations.NonNull

@Entity(tableName = "downloadeditems")
data class DownloadedItem(
        val editId: Long? = null,
        val productId: Long? = null,
        @NonNull
        @PrimaryKey
        val videoId: String,
        val videoQuality: Int,
        var downloadId: Long? = null,
        val downloadPath: String,
        var downloadStatus: Int = DOWNLOAD_STATUS_IN_PROGRESS
) {
    companion object {
        const val DOWNLOAD_STATUS_CANCELLED: Int = -1
        /**
         * Matches the default of downloadStatus, so a row built without a status counts as in
         * progress.
         */
        const val DOWNLOAD_STATUS_IN_PROGRESS: Int = 0
        const val DOWNLOAD_STATUS_COMPLETED: Int = 1

        const val VIDEO_SD: Int = 0
        const val VIDEO_HD: Int = 1

        /**
         * SOURCE retention keeps these annotations out of compiled code; they only let lint flag
         * Ints outside the listed values where applied.
         */
        @IntDef(DOWNLOAD_STATUS_CANCELLED, DOWNLOAD_STATUS_IN_PROGRESS, DOWNLOAD_STATUS_COMPLETED)
        @Retention(AnnotationRetention.SOURCE)
        annotation class DownloadStatus


        @IntDef(VIDEO_SD, VIDEO_HD)
        @Retention(AnnotationRetention.SOURCE)
        annotation class VideoQuality
    }
}
