/*
 * Pairs a view and a presenter for the downloads screen: the presenter takes refresh, play, remove
 * and remove-all requests, and the view receives the resulting videos through bindVideos.
 */
package com.dalrolio.android.ui.downloads

import com.dalrolio.android.contracts.BasePresenterContract
import com.dalrolio.android.contracts.BaseViewContract
import com.dalrolio.android.models.wp.MblVideo

/**
 * Defines the flow of the Downloads feature
 */
interface DownloadListContract {


    interface View : BaseViewContract {

        fun bindVideos(videoList: List<MblVideo>)

    }

    interface Presenter : BasePresenterContract<View> {

        fun forceRefresh()

        fun playVideo(video: MblVideo)

        fun removeVideo(video: MblVideo)

        fun removeAllVideos()

    }
}
