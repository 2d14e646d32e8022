/*
 * Declares the view and presenter pair for the course list: the presenter holds the sort type and
 * handles reloads and detail navigation, and the view receives the products to show.
 */
package com.dalrolio.android.ui.course.list

import android.widget.ImageView

import com.dalrolio.android.contracts.BasePresenterContract
import com.dalrolio.android.contracts.BaseViewContract
import com.dalrolio.android.models.wp.MblProduct

interface CourseListContract {

    interface View : BaseViewContract {
        fun bindProductList(productList: List<MblProduct>)
    }

    interface Presenter : BasePresenterContract<View> {
        var sortType: Int
        fun gotoCourseDetail(productId: Long, transitionImageView: ImageView? = null)
        fun reloadCourseList()
    }

}
