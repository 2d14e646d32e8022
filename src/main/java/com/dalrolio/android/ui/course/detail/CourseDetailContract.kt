/*
 * Defines the presenter and view pair for the detail screen. The presenter receives the product
 * id, user actions and lifecycle calls, while the view only receives a possibly null product to
 * show.
 */
package com.dalrolio.android.ui.course.detail

import com.dalrolio.android.contracts.BasePresenterContract
import com.dalrolio.android.contracts.BaseViewContract
import com.dalrolio.android.models.wp.MblProduct
import com.dalrolio.android.models.wp.MblVideo

interface CourseDetailContract {

  interface Presenter : BasePresenterContract<View> {
    fun gotoVideoPlayer(selectedVideo: MblVideo? = null)
    fun removeLocalVideo(video: MblVideo? = null)
    fun startVideoDownload(selectedVideo: MblVideo? = null, videoQuality: Int)
    fun setProductId(productId: Long)
  }

  interface View : BaseViewContract {
    fun bindProduct(product: MblProduct?)
  }
}
