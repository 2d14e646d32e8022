/*
 * Renders each MblVideo in the downloads list as a row with thumbnail, title, size and length.
 * While a download is in progress, it also polls the system DownloadManager once a second to keep
 * the row's progress bar current. The delegate claims MblVideo items, inflates the row and hands
 * binding to an inner view holder that reaches the outer listener. Each holder owns one Handler,
 * and both bind and view detachment clear it, so at most one poll loop runs per holder. The row's
 * action button opens a play/remove popup, and removal passes through a confirmation dialog before
 * the listener is told.
 */
package com.dalrolio.android.ui.downloads

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.os.Handler
import android.support.v7.app.AlertDialog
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
import java.util.Locale

class DownloadItemAdapterDelegate(private val listener: DownloadListAdapter.DownloadListener) : AdapterDelegate<List<Any>>() {


    override fun isForViewType(items: List<Any>, position: Int): Boolean {
        // Items of any other type fall through to the adapter's other delegates.
        return items[position] is MblVideo
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {

        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the
        // parent still supplies layout params.
        val inflater = LayoutInflater.from(parent?.context)
        val view = inflater.inflate(R.layout.list_item_download, parent, false)
        return DownloadViewHolder(view)

    }

    /**
     * Payloads are ignored, so every bind is a full rebind. A holder or item of another type is
     * silently skipped.
     */
    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {

        (holder as? DownloadViewHolder)?.bind(items[position] as? MblVideo)
    }

    /**
     * The holder's poll loop is stopped here so an off-screen row stops querying DownloadManager.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder?) {
        super.onViewDetachedFromWindow(holder)
        (holder as? DownloadViewHolder)?.onDetachFromWindow()

    }

    /**
     * Declared inner so the popup and dialog callbacks can reach the delegate's listener.
     */
    inner class DownloadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up once per holder and reused across binds.
         */
        val thumbnailView = itemView.findViewById<ImageView>(R.id.download_video_thumbnail)
        val titleView = itemView.findViewById<TextView>(R.id.download_video_title)
        val sizeView = itemView.findViewById<TextView>(R.id.download_video_file_size)
        val lengthView = itemView.findViewById<TextView>(R.id.download_video_length_time)
        val actionBtn = itemView.findViewById<ImageView>(R.id.download_video_btn)
        val maskView = itemView.findViewById<View>(R.id.download_video_mask)
        val downloadProgress = itemView.findViewById<ProgressBar>(R.id.video_download_progress)


        /**
         * Handler() binds to the looper of the thread that creates the holder, which for
         * RecyclerView is the UI thread, so the delayed polls can update views directly.
         */
        private val queryHandler = Handler()

        fun bind(itemModel: MblVideo?) {
            // A rebound holder drops the poll loop of the download it showed before.
            queryHandler.removeCallbacksAndMessages(null)

            // A null model leaves the previous row content in place; only the polling is
            // cancelled.
            itemModel?.let {

                val thumbnail = itemModel.getUrlThumbnail(itemView.context)
                // Without a thumbnail URL the image view is hidden rather than left showing an
                // earlier item's image.
                if (thumbnail != null) {
                    GlideApp.with(itemView.context)
                            .load(thumbnail)
                            .into(thumbnailView)
                    thumbnailView.toggleVisible(true)
                } else {
                    thumbnailView.toggleVisible(false)
                }

                // downloadedTitle takes precedence over name when it is present.
                titleView.text = itemModel.downloadedTitle ?: itemModel.name
                lengthView.text = itemModel.getTimeLengthFormatted(itemView.context)
                // Lowercasing uses Locale.US so the size text does not change with the device
                // locale.
                val fileSize = itemModel.getFileSizeBytes().toHumanReadableByteCount(true).toLowerCase(Locale.US)
                sizeView.text = fileSize

                actionBtn.setOnClickListener {
                    // The mask doubles as a lock: while it shows (download not completed, or
                    // delete dialog open), taps on the button do nothing.
                    if (maskView.visibility != View.VISIBLE) {

                        showPopupMenu(itemModel)
                    }
                }
                // status 0: download still in progress
                if (itemModel.downloadedItem?.downloadStatus == DownloadedItem.DOWNLOAD_STATUS_IN_PROGRESS && itemModel.downloadedItem?.downloadId != null) {
                    // Polling needs both the in-progress status and a download id; the `!!` below
                    // rely on that check.
                    actionBtn.toggleVisible(false)
                    downloadProgress.toggleVisible(true)
                    queryForDownloadStatus(itemModel.downloadedItem!!.downloadId!!)
                } else {
                    downloadProgress.toggleVisible(false)
                    actionBtn.toggleVisible(true)

                }

                // status 1: download finished, so the mask is hidden
                maskView.toggleVisible(itemModel.downloadedItem?.downloadStatus != DownloadedItem.DOWNLOAD_STATUS_COMPLETED)


            }
        }

        /**
         * Called by the delegate on detach; cancels any pending poll.
         */
        fun onDetachFromWindow() {
            queryHandler.removeCallbacksAndMessages(null)
        }

        /**
         * Reads one progress snapshot and re-posts itself every 1000 ms until the bytes reach
         * 100% or the download fails. If the cursor has no row, nothing is re-posted and polling
         * ends.
         */
        internal fun queryForDownloadStatus(downloadId: Long) {
            // The query is filtered to one download id, so only the first row is read.
            val query = DownloadManager.Query().setFilterById(downloadId)
            var cursor: Cursor? = null
            try {
                val downloadManager = itemView.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                cursor = downloadManager.query(query)
                if (cursor != null && cursor.moveToFirst()) {
                    val totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    val downloadedSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    // Example: 2,500,000 of 10,000,000 bytes gives 25.0, shown as 25, and another
                    // poll is scheduled. toInt truncates, so 99.9 shows 99 and polling continues.
                    val progress = downloadedSize.toDouble() / totalSize.toDouble() * 100

                    // The bar is set to a determinate 0–100 scale on every poll so that
                    // progress.toInt() maps straight onto it.
                    downloadProgress.isIndeterminate = false
                    downloadProgress.max = 100
                    downloadProgress.progress = progress.toInt()
                    downloadProgress.toggleVisible(true)
                    actionBtn.toggleVisible(false)


                    // The loop ends at 100% or when the download has failed.
                    if (progress.toInt() < 100 && status != DownloadManager.STATUS_FAILED) {
                        // call after a delay the recursive method again
                        queryHandler.postDelayed({
                            // Each scheduled call opens and closes its own cursor. Clearing the
                            // handler in bind or on detach breaks the chain.
                            queryForDownloadStatus(downloadId)
                        }, 1000)
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a column throws.
                cursor?.close()
            }
        }

        /**
         * The mask shows while the dialog is open, blocking the action button. Cancel hides it
         * again; Continue leaves it shown and hands deletion to the listener.
         */
        internal fun showDeleteConfirmDialog(itemModel: MblVideo) {
            maskView.toggleVisible(true)

            AlertDialog.Builder(itemView.context)
                    .setMessage(R.string.remove_video_confirm_message)
                    .setNegativeButton(R.string.btn_cancel, { dialogInterface, _ ->
                        maskView.toggleVisible(false)
                        dialogInterface.dismiss()
                    })
                    .setPositiveButton(R.string.btn_continue, { dialogInterface, _ ->
                        listener.onDeleteVideo(itemModel)
                        dialogInterface.dismiss()
                    }).show()
        }

        internal fun showPopupMenu(itemModel: MblVideo) {

            // The popup is anchored to the row's action button.
            PopupMenu(itemView.context, actionBtn).apply {
                this.inflate(R.menu.popup_downloaded_item)
                this.setOnMenuItemClickListener { item ->

                    if (item?.itemId == R.id.popup_downloaded_video_play) {
                        // Any other menu id is ignored, yet the click is still reported as handled
                        // by returning true.
                        listener.onPlayVideo(itemModel)
                    } else if (item?.itemId == R.id.popup_downloaded_video_remove) {
                        showDeleteConfirmDialog(itemModel)
                    }

                    true
                }
            }.show()


        }

    }
}
