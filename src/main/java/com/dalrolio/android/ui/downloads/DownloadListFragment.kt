/*
 * Shows a list of downloaded videos and passes the user's actions to a presenter injected through
 * Koin. When the view is created, the fragment sets up the RecyclerView and swipe-to-refresh, then
 * gives itself to the presenter. The presenter sends lists back through bindVideos, and the
 * fragment passes its resume, pause and destroy callbacks on to the presenter. The adapter reports
 * play, delete and delete-all taps through the listener methods, and each one goes straight to the
 * presenter.
 */
package com.dalrolio.android.ui.downloads

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.dalrolio.android.R
import com.dalrolio.android.models.wp.MblVideo
import com.dalrolio.android.ui.base.BaseFragment
import com.dalrolio.android.utils.toggleVisible
import com.dalrolio.android.widgets.SimpleLineItemDecoration

import org.koin.android.ext.android.inject

class DownloadListFragment : BaseFragment(), DownloadListContract.View, DownloadListAdapter.DownloadListener {


    /**
     * Created in initRecyclerView only when an activity is attached; while it is null, bindVideos
     * leaves the list unchanged.
     */
    private var downloadAdapter: DownloadListAdapter? = null

    private val presenter: DownloadListContract.Presenter by inject()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return LayoutInflater.from(activity).inflate(R.layout.fragment_download_list, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter and refresh listener are in place before the presenter receives this view,
        // so any list it binds afterwards has an adapter to land in.
        initRecyclerView()
        initViews()
        presenter.onViewCreated(this)
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    override fun bindVideos(videoList: List<MblVideo>) {
        // When the fragment has no activity, the incoming list is dropped.
        if (activity != null) {
            // A bound list ends both loading states, the pull-to-refresh spinner and the initial
            // progress bar.
            view?.findViewById<SwipeRefreshLayout?>(R.id.download_list_swipe_refresh)?.isRefreshing = false
            view?.findViewById<ProgressBar?>(R.id.download_list_progress)?.toggleVisible(false)

            downloadAdapter?.setVideoList(videoList)

            // An empty list scrolls back to the top so no stale offset remains.
            if (videoList.isEmpty()) {
                view?.findViewById<RecyclerView?>(R.id.download_list_recycler_view)?.scrollToPosition(0)
            }
        }
    }

    override fun onDeleteAllVideos() {
        presenter.removeAllVideos()
    }

    override fun onDeleteVideo(mblVideo: MblVideo) {
        presenter.removeVideo(mblVideo)
    }

    override fun onPlayVideo(mblVideo: MblVideo) {
        presenter.playVideo(mblVideo)
    }

    private fun initRecyclerView() {
        activity?.let { activity ->
            downloadAdapter = DownloadListAdapter(this)
            val layoutManager = LinearLayoutManager(activity)
            val itemDecoration = SimpleLineItemDecoration(activity, R.color.mbl_pale_sky_blue_transparency_31)
            view?.findViewById<RecyclerView?>(R.id.download_list_recycler_view)?.addItemDecoration(itemDecoration)
            view?.findViewById<RecyclerView?>(R.id.download_list_recycler_view)?.layoutManager = layoutManager
            view?.findViewById<RecyclerView?>(R.id.download_list_recycler_view)?.adapter = downloadAdapter
        }
    }

    private fun initViews() {
        activity?.let { activity ->

            view!!.findViewById<SwipeRefreshLayout>(R.id.download_list_swipe_refresh).setColorSchemeColors(
                    ContextCompat.getColor(activity, R.color.mbl_black),
                    ContextCompat.getColor(activity, R.color.mbl_steel),
                    ContextCompat.getColor(activity, R.color.colorPrimaryDark))
            // Pulling down asks the presenter for a forced refresh; the spinner stays on until the
            // next bindVideos call turns it off.
            view!!.findViewById<SwipeRefreshLayout>(R.id.download_list_swipe_refresh).setOnRefreshListener { presenter.forceRefresh() }
        }
    }

}
