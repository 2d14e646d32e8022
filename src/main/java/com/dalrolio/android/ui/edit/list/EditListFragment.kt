/*
 * Shows edits in a grid with pull-to-refresh, acting as the View of EditListContract. The adapter
 * is built in onCreate. onViewCreated then sets up the swipe layout and RecyclerView before
 * handing itself to the presenter, so the views and adapter are ready when the presenter first
 * calls bindEditList. Lifecycle callbacks are forwarded to the presenter. Refresh gestures call
 * reloadEditList, and item taps pass the item id and image to gotoEditDetail.
 */
package com.dalrolio.android.ui.edit.list

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import com.dalrolio.android.R
import com.dalrolio.android.models.MyItem
import com.dalrolio.android.models.wp.MblEdit
import com.dalrolio.android.ui.base.BaseFragment
import com.dalrolio.android.utils.toggleVisible
import com.dalrolio.android.widgets.GridSpacingItemDecoration
import com.dalrolio.android.widgets.MyItemAdapter

import org.koin.android.ext.android.inject

class EditListFragment : BaseFragment(), EditListContract.View, MyItemAdapter.MyItemListener {

    /* Init Contract */
    private val presenter by inject<EditListContract.Presenter>()

    /* Variables */
    private lateinit var editAdapter: MyItemAdapter
    /**
     * COLUMN_COUNT feeds the adapter, the layout manager, the span lookup and the spacing
     * decoration, so they agree only while all of them read this one value.
     */
    private val COLUMN_COUNT = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The adapter takes the activity as its context, so it is built only while one is
        // attached.
        activity?.let {
            editAdapter = MyItemAdapter(it, MyItemAdapter.ITEM_TYPE_EDIT, COLUMN_COUNT, this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout for this fragment
        return LayoutInflater.from(activity).inflate(R.layout.fragment_edit_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        initRecyclerView()

        // Trigger presenter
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
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun bindEditList(editList: List<MblEdit>) {
        // A result can arrive after the fragment has left its activity; it is then dropped without
        // touching the views or the adapter.
        if (activity == null) {
            return
        }

        // Both the first-load progress bar and the pull-to-refresh spinner are cleared, since
        // either a first load or a reload can lead here.
        view?.findViewById<ProgressBar>(R.id.edit_list_progress)?.toggleVisible(false)
        view?.findViewById<SwipeRefreshLayout>(R.id.edit_list_swipe_refresh)?.isRefreshing =
                false
        editAdapter.setItems(editList, MyItem.SORT_CREATED_DATE)
    }

    /* MyItemListener */
    override fun onItemSelected(item: MyItem, transitionImageView: ImageView?) {
        presenter.gotoEditDetail(item.itemId, transitionImageView)
    }

    /* Private Functions*/
    private fun initRecyclerView() {
        val layoutManager: GridLayoutManager? =
                activity?.let {
                    GridLayoutManager(it, COLUMN_COUNT).apply {
                        spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            // With COLUMN_COUNT 3, a header or empty row takes 3 spans and fills a
                            // row alone, while each edit takes 1, so three edits share a row.
                            override fun getSpanSize(position: Int): Int {
                                // View types 0 and 2 span the full row
                                return when (editAdapter.getItemViewType(position)) {
                                    MyItemAdapter.VIEW_TYPE_HEADER, MyItemAdapter.VIEW_TYPE_EMPTY -> COLUMN_COUNT
                                    else -> 1
                                }
                            }
                        }
                    }
                }

        // With no attached activity there is no layout manager, and the RecyclerView is left
        // unset.
        layoutManager?.let {
            view!!.findViewById<RecyclerView>(R.id.edit_list_recycler_view)?.apply {
                // This tells RecyclerView that item changes never resize the list view itself, so
                // it can skip measuring itself again.
                setHasFixedSize(true)
                this.layoutManager = it
                adapter = editAdapter
                addItemDecoration(
                        GridSpacingItemDecoration(COLUMN_COUNT, resources.getDimensionPixelSize(R.dimen.padding_default), true, 1.2)
                )
            }
        }
    }

    private fun initViews() {
        activity?.let {
            view!!.findViewById<SwipeRefreshLayout>(R.id.edit_list_swipe_refresh)?.apply {
                setColorSchemeColors(
                        ContextCompat.getColor(it, R.color.mbl_black),
                        ContextCompat.getColor(it, R.color.mbl_steel),
                        ContextCompat.getColor(it, R.color.colorPrimaryDark)
                )
            }

            // The refresh spinner keeps turning until bindEditList turns it off.
            view!!.findViewById<SwipeRefreshLayout>(R.id.edit_list_swipe_refresh)?.setOnRefreshListener {
                presenter.reloadEditList()
            }
        }
    }
}
