package com.dalrolio.android.widgets

import android.content.Context
import com.dalrolio.android.models.MyItem
import java.util.Comparator

/**
 * A filler MyItem. MyItemAdapterDelegate binds it as a blank cell that can't be selected.
 */
class MyItemEmptyHolder : MyItem {

    override val itemId: Long = 0L
    override val itemTitle: String = ""

    override fun getItemThumbnailUrl(context: Context?): String? = null

    override fun getComparatorForSort(sortType: Int): Comparator<MyItem> = Comparator { _, _ -> 0 }
}
