/*
 * Backs the downloads RecyclerView with one mixed list of videos, a footer and an empty-state
 * item. Every adapter callback is dispatched to the matching delegate through
 * AdapterDelegatesManager. setVideoList rebuilds that list and redraws everything, and the
 * listener given here is shared by the video-row and footer delegates.
 */
package com.dalrolio.android.ui.downloads

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.hannesdorfmann.adapterdelegates3.AdapterDelegatesManager
import com.dalrolio.android.R
import com.dalrolio.android.models.extensions.getTotalFileSizeBytes
import com.dalrolio.android.models.wp.MblVideo
import com.dalrolio.android.widgets.EmptyListAdapterDelegate
import com.dalrolio.android.widgets.EmptyListItem

class DownloadListAdapter(listener: DownloadListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Items are typed Any because each delegate picks its own type out of the same list.
     */
    private val delegatesManager = AdapterDelegatesManager<List<Any>>()
    private val items = mutableListOf<Any>()

    init {
        // Each addDelegate takes the next free view type, so this order fixes the view type
        // numbers.
        delegatesManager.addDelegate(DownloadItemAdapterDelegate(listener))
        delegatesManager.addDelegate(DownloadFooterAdapterDelegate(listener))
        delegatesManager.addDelegate(EmptyListAdapterDelegate())
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return delegatesManager.getItemViewType(items, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(items, position, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Forwarding lets the video-row delegate stop its download polling.
        delegatesManager.onViewDetachedFromWindow(holder)
    }

    fun setVideoList(videos: List<MblVideo>?) {
        if (items.isNotEmpty()) {
            items.clear()
        }

        // Example: null or empty gives a single EmptyListItem; three videos give four items, with
        // the footer last and its total computed from the videos only.
        if (videos.isNullOrEmpty()) {
            items.add(EmptyListItem(R.drawable.ic_empty_downloads))
        } else {
            items.addAll(videos)
            val totalBytes = items.filterIsInstance<MblVideo>().getTotalFileSizeBytes()
            items.add(DownloadFooter(totalBytes))

        }

        // The whole list is replaced, so only a full data-set change is signalled.
        notifyDataSetChanged()

    }

    interface DownloadListener {

        fun onPlayVideo(videoItem: MblVideo)

        fun onDeleteVideo(videoItem: MblVideo)

        fun onDeleteAllVideos()

    }
}
