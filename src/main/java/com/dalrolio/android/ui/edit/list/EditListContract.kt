/*
 * Declares the two halves of the edit list screen: the presenter opens an edit's detail or reloads
 * the list, and the view receives MblEdit items.
 */
package com.dalrolio.android.ui.edit.list

import android.widget.ImageView

import com.dalrolio.android.contracts.BasePresenterContract
import com.dalrolio.android.contracts.BaseViewContract
import com.dalrolio.android.models.wp.MblEdit

interface EditListContract {

    interface Presenter : BasePresenterContract<View> {

        /**
         * transitionImageView defaults to null, so callers can open a detail with no shared image.
         */
        fun gotoEditDetail(editId: Long, transitionImageView: ImageView? = null)
        fun reloadEditList()
    }

    interface View : BaseViewContract {

        fun bindEditList(editList: List<MblEdit>)
    }
}
