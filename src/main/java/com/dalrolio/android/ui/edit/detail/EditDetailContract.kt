/*
 * Defines how the edit detail screen and its presenter talk. The view only receives bindEdit. The
 * presenter takes the edit id and the video actions, three of which default to a null video.
 */
package com.dalrolio.android.ui.edit.detail

import com.dalrolio.android.contracts.BasePresenterContract
import com.dalrolio.android.contracts.BaseViewContract
import com.dalrolio.android.models.wp.MblEdit
import com.dalrolio.android.models.wp.MblVideo

interface EditDetailContract {

    interface View : BaseViewContract {
        fun bindEdit(edit: MblEdit?)
    }

    interface Presenter : BasePresenterContract<EditDetailContract.View> {
        fun setEditId(editId: Long)
        fun gotoVideoPlayer(video: MblVideo? = null)
        fun removeLocalVideo(video: MblVideo? = null)
        fun startVideoDownload(selectedVideo: MblVideo? = null, videoQuality: Int)
    }
}
