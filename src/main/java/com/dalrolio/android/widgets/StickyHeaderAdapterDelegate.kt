package com.dalrolio.android.widgets

/**
 * Shows a StickyHeaderString row with its category.
 */
class StickyHeaderAdapterDelegate : MyItemHeaderAdapterDelegate() {

    override fun titleOf(item: Any): String? = (item as? StickyHeaderString)?.category
}
