/*
 * Shows one edit's detail screen: a header with a hero image, the title, the total duration and
 * the file size, above a sticky-header list of the edit's videos. onCreate builds the toolbar, the
 * list and the header views. It then reads the edit id from the launching intent, gives it to the
 * presenter and attaches itself as the view. The presenter calls bindEdit to fill the screen. Row
 * actions and the header play button go to the presenter, and lifecycle callbacks are relayed to
 * it as well.
 */
package com.dalrolio.android.ui.edit.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.Group
import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.dalrolio.android.R
import com.dalrolio.android.app.GlideApp
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.models.extensions.getTotalFileSize
import com.dalrolio.android.models.extensions.getTotalTimeLengthFormatted
import com.dalrolio.android.models.extensions.getUrlHeroImage
import com.dalrolio.android.models.wp.MblEdit
import com.dalrolio.android.models.wp.MblVideo
import com.dalrolio.android.ui.base.BaseActivity
import com.dalrolio.android.utils.html
import com.dalrolio.android.utils.toHumanReadableByteCount
import com.dalrolio.android.utils.toggleVisible
import com.dalrolio.android.widgets.SimpleLineItemDecoration
import com.dalrolio.android.widgets.VideoListAdapter

import org.koin.android.ext.android.inject

class EditDetailActivity : BaseActivity(), EditDetailContract.View, VideoListAdapter.VideoListListener {


    companion object {
        const val EXTRA_EDIT_ID = "mbl:edit:id"

        /**
         * Builds the intent that onCreate reads back through EXTRA_EDIT_ID; without this extra the
         * screen falls back to an id of 0.
         */
        fun newIntent(context: Context, editId: Long): Intent {
            val intent = Intent(context, EditDetailActivity::class.java)
            intent.putExtra(EXTRA_EDIT_ID, editId)
            return intent
        }
    }


    /**
     * Koin resolves this lazily on first access, which here is the setEditId call in onCreate.
     */
    private val presenter: EditDetailContract.Presenter by inject()

    /**
     * Null until initRecyclerView runs; bindEdit reaches it through a safe call, so it leaves the
     * list alone if that hasn't happened.
     */
    private var videoAdapter: VideoListAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        initToolbar()
        // The list and views are set up before the presenter is attached below, so videoAdapter
        // and the header views exist by the time bindEdit can run.
        initRecyclerView()
        initViews()

        // If the intent has no extras, getLong is called on null and throws. The catch then logs
        // whether a signed-in user hit this screen without an id, and the presenter still receives
        // 0.
        var editId: Long = 0
        try {
            editId = intent.extras.getLong(EXTRA_EDIT_ID, 0)
        } catch (e: Exception) {
            datastore.mblUser?.let {
                DalroLioApp.logThrowable(Exception("User ${it.email} in EditDetail w/o editId", e))
            } ?: run {
                DalroLioApp.logThrowable(Exception("No User in EditDetail w/o editId", e))
            }
        }

        // The id is handed over before onViewCreated attaches this view.
        presenter.setEditId(editId)
        presenter.onViewCreated(this)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean =
        when (item?.itemId) {
            // The up arrow enabled in initToolbar acts like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else              -> super.onOptionsItemSelected(item)
        }

    override fun onDestroy() {
        // On destroy and pause the presenter is told before the superclass runs; in onResume it is
        // told after.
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

    /**
     * A null edit is accepted. The list gets a null playlist, the image load is skipped, both
     * titles become empty, and the header group is hidden because the playlist check falls back to
     * false.
     */
    override fun bindEdit(edit: MblEdit?) {
        videoAdapter?.setVideoList(videos = edit?.editPlaylist)

        edit?.getUrlHeroImage(this)?.let {
            GlideApp.with(this)
                .load(it)
                .into(findViewById<ImageView>(R.id.detail_header_video_still))
        }

        findViewById<TextView>(R.id.detail_header_playing_title).text =
            (edit?.title ?: "").html()

        findViewById<TextView>(R.id.detail_header_playing_time_length).text =
            edit?.getTotalTimeLengthFormatted(this)

        findViewById<TextView>(R.id.detail_header_playing_file_size).text =
            (edit?.getTotalFileSize()).toHumanReadableByteCount(true)

        // The header group is visible only when the playlist holds at least one video.
        findViewById<Group>(R.id.detail_header_group)?.toggleVisible(
            edit?.editPlaylist?.isNotEmpty() ?: false
        )

        findViewById<TextView>(R.id.toolbar_title)?.let {
            it.text = (edit?.title ?: "").html()
        }

        // The toolbar title is shown even for a null edit, in which case it holds an empty string.
        findViewById<TextView>(R.id.toolbar_title)?.toggleVisible(true)
    }

    /**
     * The VideoListAdapter row callbacks below each pass the tapped video straight to the
     * presenter.
     */
    override fun onVideoSelected(video: MblVideo) {
        presenter.gotoVideoPlayer(video)
    }

    override fun removeLocalVideo(video: MblVideo) {
        presenter.removeLocalVideo(video)
    }

    override fun startVideoDownload(video: MblVideo, videoQuality: Int) {
        presenter.startVideoDownload(video,videoQuality)
    }


    private fun initRecyclerView() {
        val videoAdapter = VideoListAdapter(this)

        this.videoAdapter = videoAdapter

        // The sticky layout manager is given the same adapter that the RecyclerView displays.
        val layoutManager = StickyLayoutManager(this, videoAdapter)

        val videoLineDecoration =
            SimpleLineItemDecoration(this, R.color.mbl_pale_sky_blue_transparency_31)

        findViewById<RecyclerView>(R.id.detail_recycler_view)?.addItemDecoration(
            videoLineDecoration
        )
        findViewById<RecyclerView>(R.id.detail_recycler_view)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.detail_recycler_view)?.adapter = videoAdapter
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar)?.let {
            setSupportActionBar(it)

            supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(true)
                // The built-in title is turned off because bindEdit writes the title into the
                // toolbar_title TextView instead.
                it.setDisplayShowTitleEnabled(false)
            }

            findViewById<ImageView>(R.id.toolbar_icon)?.toggleVisible(false)
        }
    }

    private fun initViews() {
        // Gives the hero image the transition name from resources, so a shared-element transition
        // using that name can target it.
        ViewCompat.setTransitionName(
            findViewById<ImageView>(R.id.detail_header_video_still),
            getString(
                R.string.transition_image
            )
        )

        findViewById<ImageView>(R.id.detail_header_play_btn)?.let {
            // Called without an argument, gotoVideoPlayer receives its default null video.
            it.setOnClickListener { presenter.gotoVideoPlayer() }
        }
    }
}
