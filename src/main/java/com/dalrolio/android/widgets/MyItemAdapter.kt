/*
 * Builds the flat row list for a RecyclerView of products or edits and routes each row to a
 * delegate. setItems sorts the input, inserts header entries or an empty-list entry into items,
 * then refreshes the whole list. getItemViewType, onCreateViewHolder and onBindViewHolder all hand
 * items to delegatesManager, which picks the delegate whose isForViewType matches the entry at
 * that position.
 */
package com.dalrolio.android.widgets

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import com.hannesdorfmann.adapterdelegates3.AdapterDelegatesManager
import com.dalrolio.android.R
import com.dalrolio.android.models.MyItem
import com.dalrolio.android.models.wp.MblEdit
import com.dalrolio.android.models.wp.MblProduct

class MyItemAdapter(private val context: Context, private val itemType: String, private val columnCount: Int, myItemListener: MyItemListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val delegatesManager = AdapterDelegatesManager<List<Any>>()

    private val items = mutableListOf<Any>()

    init {
        // Each delegate is registered under a fixed view type from the companion object, so these
        // constants are the values getItemViewType returns.
        delegatesManager.addDelegate(VIEW_TYPE_EMPTY, EmptyListAdapterDelegate())
        delegatesManager.addDelegate(VIEW_TYPE_ITEM, MyItemAdapterDelegate(myItemListener))
        delegatesManager.addDelegate(VIEW_TYPE_HEADER, MyItemHeaderAdapterDelegate())
    }

    /**
     * Set items on adapter, create header items within the list, and show empty view.
     */
    fun setItems(myItems: List<Any>, sortType: Int = MyItem.SORT_CATEGORY) {
        if (items.isNotEmpty()) {
            items.clear()
        }
        // The comparator comes from the first MyItem; when there is one, only MyItem entries are
        // kept and sorted, otherwise the list is used as given.
        val sortedItems = (myItems.firstOrNull { it is MyItem } as? MyItem)
                ?.getComparatorForSort(sortType)?.let { comparator -> myItems.filterIsInstance<MyItem>().sortedWith(comparator) } ?: myItems
        if (sortedItems.isNotEmpty()) {
            if (sortedItems[0] is MblProduct) {
                if (sortType != MyItem.SORT_CATEGORY) {
                    // Single header with the item count.
                    items.add(MyItemHeaderHolder(context.getString(R.string.my_courses_header, sortedItems.size)))
                    items.addAll(sortedItems)
                } else {
                    // catId starts at 0, so a leading product whose categoryId is 0 gets no
                    // header; entries that are not MblProduct are skipped.
                    var catId = 0
                    sortedItems.forEach {
                        (it as? MblProduct)?.let {
                            // Add a category header whenever the category changes.
                            if (catId != it.categoryId) {
                                items.add(MyItemHeaderHolder(it.categoryTitle))
                                catId = it.categoryId
                            }
                            items.add(it)
                        }
                    }
                }
            } else if (sortedItems[0] is MblEdit) {
                items.add(MyItemHeaderHolder(context.getString(R.string.my_edits_header, sortedItems.size)))
                items.addAll(sortedItems)
            }
        } else {
            // Only an empty input reaches here; if the first entry is neither MblProduct nor
            // MblEdit, items stays empty instead.
            items.add(EmptyListItem(if (itemType == ITEM_TYPE_EDIT) R.drawable.ic_empty_editlist else R.drawable.ic_empty_courselist))
        }
        // Any row may have changed, so the whole data set is reported as changed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return delegatesManager.getItemViewType(items, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(items, position, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    interface MyItemListener {
        fun onItemSelected(item: MyItem, transitionImageView: ImageView? = null)
    }

    companion object {
        const val VIEW_TYPE_EMPTY = 2
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_ITEM = 1

        const val ITEM_TYPE_PRODUCT = "product"
        const val ITEM_TYPE_EDIT = "edit"
    }
}
