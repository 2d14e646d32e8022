/*
 * Shows one product's details and its videos. The screen builds its toolbar, video list and header
 * views, reads a product id from its launch intent, gives that id to the injected presenter and
 * then attaches itself as the presenter's view. The presenter sends a product back through
 * bindProduct, which fills the list and the header. Taps on the list and on the play button, along
 * with resume, pause and destroy, are passed on to the presenter.
 */
package com.dalrolio.android.ui.course.detail

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.view.MenuItem
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.dalrolio.android.R
import com.dalrolio.android.app.GlideApp
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.models.extensions.getTotalFileSize
import com.dalrolio.android.models.extensions.getTotalTimeLengthFormatted
import com.dalrolio.android.models.extensions.getUrlHeroImage
import com.dalrolio.android.models.wp.MblProduct
import com.dalrolio.android.models.wp.MblUser
import com.dalrolio.android.models.wp.MblVideo
import com.dalrolio.android.ui.base.BaseActivity
import com.dalrolio.android.utils.html
import com.dalrolio.android.utils.toHumanReadableByteCount
import com.dalrolio.android.utils.toggleVisible
import com.dalrolio.android.widgets.SimpleLineItemDecoration
import com.dalrolio.android.widgets.VideoListAdapter
import kotlinx.android.synthetic.main.activity_detail.*
import org.koin.android.ext.android.inject

class CourseDetailActivity : BaseActivity(), CourseDetailContract.View, VideoListAdapter.VideoListListener {

  /**
   * Koin's inject is lazy, so the presenter is resolved on its first use, which is setProductId in
   * onCreate.
   */
  private val presenter by inject<CourseDetailContract.Presenter>()
  /**
   * Stays null until initRecyclerView runs, so bindProduct uses a safe call.
   */
  private var videoAdapter: VideoListAdapter? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    setContentView(R.layout.activity_detail)
    initToolbar()
    // Views are set up before the presenter is attached, so a bindProduct call that arrives right
    // away finds the adapter and header ready.
    initRecyclerView()
    initViews()

    // Falls back to 0 when the product id extra is missing
    val productId = try {
      // With no extras at all, the !! throws and the catch below returns 0. With extras that lack
      // the key, getLong returns the default of 0.
      intent.extras!!.getLong(EXTRA_PRODUCT_ID, 0)
    } catch (th: Exception) {
      // Both branches only pick which exception gets logged, and both still yield 0L.
      val mblUser: MblUser? = datastore.mblUser
      if (mblUser != null) {
        DalroLioApp.logThrowable(Exception("User ${mblUser.email} in CourseDetail w/o productId", th))
      } else {
        DalroLioApp.logThrowable(Exception("No User in EditDetail w/o productId", th))
      }
      0L
    }

    // The id is set before onViewCreated, so it is in place when the presenter first receives the
    // view.
    presenter.setProductId(productId)
    presenter.onViewCreated(this)
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    // Handles the up arrow turned on in initToolbar by treating it as a back press.
    if (item?.itemId == android.R.id.home) {
      onBackPressed()
      return true
    }
    return super.onOptionsItemSelected(item)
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

  override fun bindProduct(product: MblProduct?) {
    videoAdapter?.setProductPlaylists(product?.productPlaylist)

    val urlHeroImage = product?.getUrlHeroImage(this)
    if (urlHeroImage != null) {
      GlideApp.with(this)
          .load(urlHeroImage)
          .into(detail_header_video_still)
    }

    // A null product or title becomes an empty string before HTML parsing.
    detail_header_playing_title.text = (product?.title ?: "").html()
    detail_header_playing_time_length.text = product?.getTotalTimeLengthFormatted(this)
    detail_header_playing_file_size.text = product?.getTotalFileSize().toHumanReadableByteCount(true)
    // The header group shows only when the playlist has at least one entry. A null product or
    // playlist hides it.
    detail_header_group?.toggleVisible(product?.productPlaylist?.isNotEmpty() == true)
    toolbar_title?.text = (product?.title ?: "").html()
    // The toolbar title starts hidden because initToolbar turns off the default title, and it
    // appears once a product is bound.
    toolbar_title?.toggleVisible(true)
  }

  override fun onVideoSelected(video: MblVideo) {
    presenter.gotoVideoPlayer(video)
  }

  override fun removeLocalVideo(video: MblVideo) {
    presenter.removeLocalVideo(video)
  }

  override fun startVideoDownload(video: MblVideo, videoQuality: Int) {
    presenter.startVideoDownload(video, videoQuality)
  }

  private fun initRecyclerView() {
    videoAdapter = VideoListAdapter(this).also {
      val manager = StickyLayoutManager(this, it)
      val decoration = SimpleLineItemDecoration(this, R.color.mbl_pale_sky_blue_transparency_31)
      detail_recycler_view?.addItemDecoration(decoration)
      detail_recycler_view?.layoutManager = manager
      detail_recycler_view?.adapter = it
    }
  }

  private fun initToolbar() {
    toolbar?.let {
      setSupportActionBar(it)
      supportActionBar?.apply {
        setDisplayHomeAsUpEnabled(true)
        setDisplayShowTitleEnabled(false)
      }
      toolbar_icon?.toggleVisible(false)
    }
  }

  private fun initViews() {
    // Gives the header image a transition name so it can take part in a shared-element transition.
    ViewCompat.setTransitionName(detail_header_video_still, getString(R.string.transition_image))
    detail_header_play_btn?.setOnClickListener {
      // The play button passes no video, so the parameter falls back to its default of null.
      presenter.gotoVideoPlayer()
    }
  }

  companion object {
    const val EXTRA_PRODUCT_ID = "mbl:product:id"

    /**
     * Writes the same extra key that onCreate reads, so launches should go through here to carry
     * the product id.
     */
    fun newIntent(context: Context, productId: Long): Intent {
      val intent = Intent(context, CourseDetailActivity::class.java)
      intent.putExtra(EXTRA_PRODUCT_ID, productId)
      return intent
    }
  }
}
