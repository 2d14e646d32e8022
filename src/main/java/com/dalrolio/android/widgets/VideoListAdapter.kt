/*
 * Flattens either a list of playlists or a plain video list into one items list, and a delegates
 * manager turns each entry's type into a view type and a bound row. Each setter replaces the whole
 * contents and then calls notifyDataSetChanged. The sticky-header library reads the same list
 * through getAdapterData to find StickyHeaderString entries.
 */
package com.dalrolio.android.widgets

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.hannesdorfmann.adapterdelegates3.AdapterDelegatesManager
import com.dalrolio.android.R
import com.dalrolio.android.models.wp.MblProductPlaylist
import com.dalrolio.android.models.wp.MblVideo

class VideoListAdapter(videoListListener: VideoListListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderHandler {
    private val delegatesManager: AdapterDelegatesManager<List<Any>> = AdapterDelegatesManager()
    private val items: MutableList<Any> = mutableListOf()

    /**
     * No view type is given when a delegate is added, so the manager assigns one to each.
     */
    init {
        delegatesManager.addDelegate(EmptyListAdapterDelegate())
        delegatesManager.addDelegate(StickyHeaderAdapterDelegate())
        delegatesManager.addDelegate(VideoAdapterDelegate(videoListListener))
    }

    fun setProductPlaylists(productPlaylists: List<MblProductPlaylist>?) {
        if (this.items.isNotEmpty()) {
            this.items.clear()
        }

        // A null or empty input becomes a single EmptyListItem, which EmptyListAdapterDelegate
        // draws as an empty-state row.
        if (productPlaylists.isNullOrEmpty()) {
            this.items.add(EmptyListItem(R.drawable.ic_empty_courselist))
        } else {
            // Playlists without videos are dropped, so no header stands alone. For example, A with
            // 2 videos, B with 0 and C with 1 yield header A, 2 videos, header C and 1 video: 5
            // items. If every playlist is empty, the list ends with zero items.
            productPlaylists
                    ?.filterNot { it.videos.isEmpty() }
                    ?.forEach { playlist ->
                        items.add(StickyHeaderString(playlist.category))
                        items.addAll(playlist.videos)
                    }
        }

        notifyDataSetChanged()
    }

    fun setVideoList(videos: List<MblVideo>?) {
        if (items.isNotEmpty()) {
            items.clear()
        }

        if (videos.isNullOrEmpty()) {
            items.add(EmptyListItem(R.drawable.ic_empty_editlist))
        } else {
            // The !! holds because isNullOrEmpty already excluded null.
            items.addAll(videos!!)
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own mutable list, so later setter calls show up in what the header
     * handler reads.
     */
    override fun getAdapterData(): MutableList<*> {
        return this.items
    }

    override fun getItemCount(): Int {
        return this.items.size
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
        // Forwarding lets VideoAdapterDelegate stop download polling for detached rows.
        delegatesManager.onViewDetachedFromWindow(holder)
    }

    /**
     * Supplied by the host screen; VideoViewHolder calls it for play, download and delete actions.
     */
    interface VideoListListener {
        fun onVideoSelected(video: MblVideo)
        fun startVideoDownload(video: MblVideo, videoQuality: Int)
        fun removeLocalVideo(video: MblVideo)
    }
}
