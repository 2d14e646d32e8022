/*
 * Renders the downloads list's footer row. isForViewType claims positions holding a
 * DownloadFooter, onCreateViewHolder inflates the footer layout, and onBindViewHolder passes that
 * item to the holder's bind. bind wires the trash button to the listener's delete-all callback. It
 * then shows downloaded bytes against free storage as a progress bar and two text labels.
 */
package com.dalrolio.android.ui.downloads

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate
import com.dalrolio.android.R
import com.dalrolio.android.utils.toHumanReadableByteCount

class DownloadFooterAdapterDelegate(private val listener: DownloadListAdapter.DownloadListener) :
    AdapterDelegate<List<Any>>() {

    override fun isForViewType(items: List<Any>, position: Int): Boolean {
        // Matching is by the item's runtime type, so footer items can sit in the same list as
        // other row types.
        return items[position] is DownloadFooter
    }

    override fun onBindViewHolder(
            items: List<Any>, position: Int,
            holder: RecyclerView.ViewHolder,
            payloads: MutableList<Any>
    ) {

        (holder as? DownloadFooterViewHolder)?.bind(items[position] as? DownloadFooter)
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent?.context)
                .inflate(R.layout.footer_download, parent, false)
        return DownloadFooterViewHolder(view)
    }

    /**
     * Declared inner so bind can reach the delegate's listener.
     */
    inner class DownloadFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val trashBtn: ImageView = itemView.findViewById(R.id.download_trash_icon)
        private val freeSpaceBar: ProgressBar =
                itemView.findViewById(R.id.download_free_space_progress)
        private val freeSpaceView: TextView = itemView.findViewById(R.id.download_free_space)
        private val usedSpaceView: TextView = itemView.findViewById(R.id.download_used_space)

        fun bind(downloadFooter: DownloadFooter? = null) {

            // A null footer leaves the views showing whatever they were last bound to.
            downloadFooter?.let {
                trashBtn.setOnClickListener { listener.onDeleteAllVideos() }

                // Free bytes on the volume holding the app's internal files directory.
                val freeSpace = itemView.context.filesDir.absoluteFile.freeSpace
                val downloadedSpace = it.totalDownloadedSize

                // Space the downloads could use: what they take now plus what is still free
                val totalSpace = (freeSpace + downloadedSpace).toDouble()

                // For example, 6 GB free and 2 GB downloaded gives 2 / 8 * 100 = 25. If both are
                // zero, 0/0 is NaN, and toInt turns it into 0.
                freeSpaceBar.progress = (downloadedSpace.toDouble() / totalSpace * 100.0).toInt()

                freeSpaceView.text = itemView.context
                        .getString(
                                R.string.delete_free_space,
                                freeSpace.toHumanReadableByteCount(true)
                        )

                usedSpaceView.text = itemView.context
                        .getString(
                                R.string.delete_used_space,
                                downloadedSpace.toHumanReadableByteCount(true)
                        )
            }
        }

    }
}
