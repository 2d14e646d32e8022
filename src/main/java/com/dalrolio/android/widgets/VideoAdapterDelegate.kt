/*
 * Renders MblVideo rows for a RecyclerView list of mixed items: thumbnail, title, length, size and
 * a download area whose state comes from the video's downloadedItem. When a download is in
 * progress, the holder polls the system DownloadManager on a Handler and re-posts itself each
 * second to redraw the progress bar and label. A rebind or a detach from the window clears that
 * Handler, so a recycled holder stops updating rows for a video it no longer shows. Clicks on play
 * and on the download icons go to the VideoListListener passed in by VideoListAdapter, which
 * plays, downloads or removes the video.
 */
package com.dalrolio.android.widgets

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.os.Handler
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate
import com.dalrolio.android.R
import com.dalrolio.android.app.GlideApp
import com.dalrolio.android.models.DownloadedItem
import com.dalrolio.android.models.extensions.getFileSizeBytes
import com.dalrolio.android.models.extensions.getTimeLengthFormatted
import com.dalrolio.android.models.extensions.getUrlThumbnail
import com.dalrolio.android.models.wp.MblVideo
import com.dalrolio.android.utils.toHumanReadableByteCount
import com.dalrolio.android.utils.toggleVisible
import com.dalrolio.android.utils.toggleVisibleInvisible

import java.util.Locale

/**
 * The listener is shared by every holder this delegate creates, since VideoViewHolder is an inner
 * class that reads it directly.
 */
class VideoAdapterDelegate(private val videoListListener: VideoListAdapter.VideoListListener) :
        AdapterDelegate<List<Any>>() {

    override fun isForViewType(items: List<Any>, position: Int): Boolean {
        return items[position] is MblVideo
    }

    /**
     * The as? casts turn a holder of another type, or an item that is not a video, into a no-op.
     * Payloads are ignored, so every call rebinds the whole row.
     */
    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as? VideoViewHolder)?.bind(items[position] as? MblVideo)
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only to resolve the layout params.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_video, parent, false)
        return VideoViewHolder(view)
    }

    /**
     * Reached through VideoListAdapter and the delegates manager; this stops polling for rows that
     * have scrolled off screen.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder?) {
        super.onViewDetachedFromWindow(holder)
        (holder as? VideoViewHolder)?.onDetachFromWindow()
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val thumbnailView: ImageView = itemView.findViewById(R.id.video_thumbnail)
        private val playBtn: ImageView = itemView.findViewById(R.id.video_play_btn)
        private val titleView: TextView = itemView.findViewById(R.id.video_title)
        private val lengthView: TextView = itemView.findViewById(R.id.video_length_time)
        private val sizeView: TextView = itemView.findViewById(R.id.video_file_size)
        private val downloadIcon: ImageView = itemView.findViewById(R.id.video_download_icon)
        private val downloadedIcon: ImageView = itemView.findViewById(R.id.video_downloaded_icon)
        private val downloadProgress: ProgressBar = itemView.findViewById(R.id.video_download_progress)
        private val downloadStatusLabel: TextView = itemView.findViewById(R.id.video_download_status_label)
        /**
         * Menu item ids used by showDownloadPopupMenu. They must stay distinct so its click
         * listener can tell the items apart.
         */
        private val cancelItemId = 2
        /**
         * The no-argument Handler takes the Looper of the creating thread. Holders are built in
         * onCreateViewHolder on the UI thread, so the posted polls can touch views.
         */
        private val queryHandler = Handler()
        val hdItemId = 0
        val sdItemId = 1

        fun bind(video: MblVideo?) {
            // A rebound holder drops the polls of the download it showed before.
            queryHandler.removeCallbacksAndMessages(null)
            // With a null video the views keep the previous row's contents, but the click
            // listeners below are still replaced.
            video?.apply {
                val thumbUrl = video.getUrlThumbnail(itemView.context)
                if (thumbUrl != null) {
                    GlideApp.with(itemView.context).load(thumbUrl).into(thumbnailView)
                    thumbnailView.toggleVisible(true)
                } else {
                    thumbnailView.toggleVisible(false)
                }

                titleView.text = video.name
                lengthView.text = video.getTimeLengthFormatted(itemView.context)

                val fileSize = video.getFileSizeBytes().toHumanReadableByteCount(true)
                // Locale.US keeps the lowercasing independent of the device language.
                sizeView.text = fileSize.toLowerCase(Locale.US)

                //If we have a downloaded item, check to see if we have an existing download in manager
                //otherwise show button to download item
                //download status 1 = completed, 0 = in progress
                val downloadedItem = video.downloadedItem
                //the file is downloaded already, show complete download
                if (downloadedItem != null && downloadedItem.downloadStatus == DownloadedItem.DOWNLOAD_STATUS_COMPLETED) {
                    // Completed downloads show the downloaded icon in place of the download icon,
                    // with no progress bar.
                    downloadProgress.toggleVisible(false)
                    downloadIcon.toggleVisible(false)
                    downloadedIcon.toggleVisibleInvisible(true)
                    downloadStatusLabel.setText(R.string.downloaded)
                } else if (downloadedItem != null && downloadedItem.downloadStatus == DownloadedItem.DOWNLOAD_STATUS_IN_PROGRESS &&
                        downloadedItem.downloadId != null) {
                    //we had a download that is querying
                    queryForDownloadStatus(downloadedItem.downloadId!!)
                } else {
                    //show download link
                    downloadProgress.toggleVisible(false)
                    // Reached when there is no downloadedItem, its status is neither completed nor
                    // in progress, or an in-progress item has no downloadId.
                    downloadIcon.toggleVisible(true)
                    downloadedIcon.toggleVisibleInvisible(false)
                    downloadStatusLabel.setText(R.string.download)
                }
            }

            // Listeners are set again on each bind so they capture this bind's video rather than
            // the item the recycled holder showed before.
            playBtn.setOnClickListener {
                video?.apply { videoListListener.onVideoSelected(this) }
            }

            downloadIcon.setOnClickListener {
                video?.apply { handleDownloadIconClick(this) }
            }

            // A finished download hides the download icon and shows this one in its place.
            downloadedIcon.setOnClickListener {
                video?.apply { handleDownloadIconClick(this) }
            }
        }

        fun onDetachFromWindow() {
            queryHandler.removeCallbacksAndMessages(null)
        }

        fun handleDownloadIconClick(video: MblVideo) {
            // A null status, meaning no downloadedItem, falls to the else branch and starts a
            // standard-quality download. In-progress clicks do nothing.
            when (video.downloadedItem?.downloadStatus) {
                //show popup menu to delete the video if a download is already completed
                DownloadedItem.DOWNLOAD_STATUS_COMPLETED -> showDeletePopupMenu(video)

                //download is in progress
                DownloadedItem.DOWNLOAD_STATUS_IN_PROGRESS -> {
                }

                //otherwise start the download in standard quality
                else -> videoListListener.startVideoDownload(video, DownloadedItem.VIDEO_SD)
            }
        }

        /**
         * Reads one DownloadManager row and re-posts itself every 1000 ms until the percentage
         * reaches 100 or the download fails. If no row matches, nothing is updated and polling
         * stops.
         */
        fun queryForDownloadStatus(downloadId: Long) {
            // Filtering by a single id means the cursor holds at most one row.
            val query = DownloadManager.Query().setFilterById(downloadId)
            val downloadManager = itemView.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            var cursor: Cursor? = null
            try {
                cursor = downloadManager.query(query)
                // No matching row, such as a download the manager no longer knows, leaves the
                // views unchanged and posts no further poll.
                if (cursor != null && cursor.moveToFirst()) {
                    val totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    val bytesSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    // Example: 2,500,000 of 10,000,000 bytes gives 0.25 * 100 = 25. toInt
                    // truncates, so 99.9 becomes 99 and polling continues until the value reaches
                    // exactly 100.
                    val percentage = ((bytesSoFar.toDouble() / totalBytes.toDouble()) * 100).toInt()

                    // The bar is switched to determinate mode on a 0–100 scale so the percentage
                    // maps straight onto it.
                    downloadProgress.isIndeterminate = false
                    downloadProgress.max = 100
                    downloadProgress.progress = percentage
                    downloadProgress.toggleVisible(true)
                    downloadIcon.toggleVisible(false)
                    downloadedIcon.toggleVisibleInvisible(false)

                    val statusStr: String
                    // Only a paused download shows the waiting-for-network text. Every other
                    // status, failed included, shows the percentage.
                    if (downloadStatus == DownloadManager.STATUS_PAUSED) {
                        statusStr = itemView.context.getString(R.string.downloading_waiting_for_network)
                    } else {
                        statusStr = itemView.context.getString(R.string.downloading_progress, percentage)
                    }
                    downloadStatusLabel.setText(statusStr)

                    if (percentage < 100 && downloadStatus != DownloadManager.STATUS_FAILED) {
                        // This posted poll is what bind and onDetachFromWindow cancel with
                        // removeCallbacksAndMessages(null).
                        queryHandler.postDelayed({ queryForDownloadStatus(downloadId) }, 1000)
                    }
                }
            } finally {
                // The cursor is closed in finally, so it is released even if a column lookup
                // throws.
                cursor?.close()
            }
        }

        private fun showDeletePopupMenu(video: MblVideo) {
            val popupMenu = PopupMenu(itemView.context, downloadIcon)
            popupMenu.inflate(R.menu.popup_delete_local_video)
            // Returning true consumes any item click; only the delete item removes the local
            // video.
            popupMenu.setOnMenuItemClickListener { item ->
                if (item?.itemId == R.id.popup_video_delete) {
                    videoListListener.removeLocalVideo(video)
                }
                true
            }
            popupMenu.show()
        }

        private fun showDownloadPopupMenu(video: MblVideo) {
            //build the popup menu to set download options
            val popupMenu = PopupMenu(itemView.context, downloadIcon)
            // orderIndex advances only when the SD item is added, so Cancel always sorts after it.
            var orderIndex = 0

            //SD Quality
            if (!video.sdLink.isNullOrBlank()) {
                val sdString = itemView.context
                        .getString(R.string.video_quality_standard_download_formatted,
                                video.sdSize.toHumanReadableByteCount(true))
                popupMenu.menu.add(0,
                        sdItemId,
                        orderIndex++,
                        sdString)
            }

            popupMenu.menu.add(0, cancelItemId, orderIndex, R.string.btn_cancel)
            popupMenu.setOnMenuItemClickListener { item ->

                //video quality 1 = high definition, 0 = standard definition
                when (item?.itemId) {
                    hdItemId -> videoListListener.startVideoDownload(video,
                            DownloadedItem.VIDEO_HD)
                    sdItemId -> videoListListener.startVideoDownload(video,
                            DownloadedItem.VIDEO_SD)
                }

                true
            }


            popupMenu.show()
        }
    }
}
