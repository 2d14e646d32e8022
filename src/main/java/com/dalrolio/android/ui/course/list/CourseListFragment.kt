/*
 * Shows the course list's products in a three-column grid and forwards its lifecycle to a
 * Koin-injected presenter, which pushes results back through bindProductList and toggleProgress.
 * The adapter is built in onCreate and wired to the RecyclerView in onViewCreated before the
 * presenter is attached, so a list bound during attach has a place to go. Pull-to-refresh calls
 * reloadCourseList. The options toolbar item opens CourseListOptionsActivity for a result, and the
 * sort type it returns is written into presenter.sortType. The filter icon follows
 * datastore.productSort, not the presenter's sort type.
 */
package com.dalrolio.android.ui.course.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import com.dalrolio.android.R
import com.dalrolio.android.models.MyItem
import com.dalrolio.android.models.wp.MblProduct
import com.dalrolio.android.ui.base.BaseFragment
import com.dalrolio.android.utils.toggleVisible
import com.dalrolio.android.widgets.GridSpacingItemDecoration
import com.dalrolio.android.widgets.MyItemAdapter

import org.koin.android.ext.android.inject

class CourseListFragment : BaseFragment(), CourseListContract.View, MyItemAdapter.MyItemListener {

    /**
     * Resolved lazily by Koin, so the presenter is not looked up until a lifecycle method or
     * callback first uses it.
     */
    private val presenter by inject<CourseListContract.Presenter>()
    /**
     * Shared by the adapter, the grid layout manager, the span lookup and the spacing decoration,
     * so all four stay consistent when it changes.
     */
    private val COLUMN_COUNT = 3
    /**
     * Set only in onCreate when an activity is available; every later use assumes it has been set.
     */
    private lateinit var courseAdapter: MyItemAdapter
    /**
     * Matched in onActivityResult to tell the options screen's result apart from any other result
     * delivered to this fragment.
     */
    private val MBL_COURSE_LIST_OPTIONS_REQUEST = 145

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK with no extra leaves the sort type unchanged: getIntExtra falls back to the
        // current value, and the elvis covers a null Intent.
        if (requestCode == MBL_COURSE_LIST_OPTIONS_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                val sortType = data?.getIntExtra(CourseListOptionsActivity.SORT_TYPE, presenter.sortType)
                        ?: presenter.sortType
                presenter.sortType = sortType
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true)
        activity?.let { courseAdapter = MyItemAdapter(it, MyItemAdapter.ITEM_TYPE_PRODUCT, COLUMN_COUNT, this) }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.let { inflater?.inflate(R.menu.menu_course_list, it) }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {

        // toggling the filter icon based on if the user
        // has selected any options and reflecting that
        // in the menu options.
        menu?.let {
            // For example, SORT_CATEGORY or SORT_ALPHABETICAL shows ic_filtered, while any other
            // value, such as SORT_PURCHASE_DATE, shows the plain filter icon.
            val isFiltered = (datastore.productSort == MyItem.SORT_CATEGORY
                    || datastore.productSort == MyItem.SORT_ALPHABETICAL)
            val filterMenuItem = it.findItem(R.id.menu_show_course_list_options)
            when (isFiltered) {
                true -> {
                    filterMenuItem.setIcon(R.drawable.ic_filtered)
                }
                else -> {
                    filterMenuItem.setIcon(R.drawable.ic_filter)
                }
            }
        }

        super.onPrepareOptionsMenu(menu)

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // Returning true consumes the click so it is not passed on for further handling.
            R.id.menu_show_course_list_options -> {
                showCourseListOptions()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(activity).inflate(R.layout.fragment_course_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views and the adapter must be wired before presenter.onViewCreated, because the
        // presenter may call bindProductList or toggleProgress as soon as it has the view.
        initViews()
        initRecyclerView()
        presenter.onViewCreated(this)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onDestroy() {
        // The presenter is told first, while the fragment is still intact.
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun bindProductList(productList: List<MblProduct>) {

        // Skips binding when the fragment has no activity. Otherwise it hides the progress bar,
        // stops the refresh spinner and passes the list with the current sort type, so the adapter
        // can order or group it.
        activity?.let {
            view?.findViewById<ProgressBar>(R.id.course_list_progress)?.toggleVisible(false)
            view?.findViewById<SwipeRefreshLayout>(R.id.course_list_swipe_refresh)?.isRefreshing = false
            courseAdapter.setItems(productList, presenter.sortType)
        }

    }

    /**
     * The tapped item's itemId is used as the product id, and its image view, if any, is forwarded
     * for a shared-element transition.
     */
    override fun onItemSelected(item: MyItem, transitionImageView: ImageView?) {
        presenter.gotoCourseDetail(item.itemId, transitionImageView)
    }

    override fun toggleProgress(show: Boolean) {
        view?.findViewById<ProgressBar>(R.id.course_list_progress)?.toggleVisible(show)
        // Showing progress only reveals the progress bar; hiding it also stops any pull-to-refresh
        // spinner, so both indicators are cleared after a load.
        if (!show) {
            view?.findViewById<SwipeRefreshLayout>(R.id.course_list_swipe_refresh)?.isRefreshing = false
        }
        super.toggleProgress(show)
    }

    private fun initRecyclerView() {
        activity?.let {
            // item view types 0 and 2 span the full row, all others take one column
            val layoutManager = GridLayoutManager(it, COLUMN_COUNT)
            // With COLUMN_COUNT 3, a header followed by four products lays out as a full-width
            // header row, a row of three products and a row holding the fourth.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (courseAdapter.getItemViewType(position)) {
                        MyItemAdapter.VIEW_TYPE_HEADER, MyItemAdapter.VIEW_TYPE_EMPTY -> COLUMN_COUNT
                        else -> 1
                    }
                }
            }

            // Tells the RecyclerView that adapter changes never change its own size, so it can
            // skip a full relayout when items change.
            view?.findViewById<RecyclerView>(R.id.course_list_recycler_view)?.setHasFixedSize(true)
            view?.findViewById<RecyclerView>(R.id.course_list_recycler_view)?.layoutManager = layoutManager
            view?.findViewById<RecyclerView>(R.id.course_list_recycler_view)?.adapter = courseAdapter

            // Adds padding_default pixels of spacing between the grid's columns.
            view?.findViewById<RecyclerView>(R.id.course_list_recycler_view)?.addItemDecoration(
                    GridSpacingItemDecoration(COLUMN_COUNT, resources.getDimensionPixelSize(R.dimen.padding_default), true, 1.2))
        }
    }


    private fun initViews() {
        activity?.let {
            // The refresh spinner cycles through these three colours.
            view?.findViewById<SwipeRefreshLayout>(R.id.course_list_swipe_refresh)?.setColorSchemeColors(
                    ContextCompat.getColor(it, R.color.mbl_black),
                    ContextCompat.getColor(it, R.color.mbl_steel),
                    ContextCompat.getColor(it, R.color.colorPrimaryDark)
            )

            // Pulling down asks the presenter to reload; the spinner is stopped later by
            // bindProductList or toggleProgress(false).
            view?.findViewById<SwipeRefreshLayout>(R.id.course_list_swipe_refresh)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    presenter.reloadCourseList()
                }
            })

        }
    }

    private fun showCourseListOptions() {
        // Passes the current sort type so the options screen opens with the matching switch on;
        // the result comes back through onActivityResult under MBL_COURSE_LIST_OPTIONS_REQUEST.
        activity?.let { startActivityForResult(CourseListOptionsActivity.newIntent(it, presenter.sortType), MBL_COURSE_LIST_OPTIONS_REQUEST) }
    }

}
