/*
 * Serves header rows in a mixed item list: titleOf extracts a title, isForViewType claims a
 * position exactly when that title is non-null, and binding writes it into the header_title view
 * of an inflated list_item_header row. A subclass such as StickyHeaderAdapterDelegate overrides
 * titleOf alone to handle another header type.
 */
package com.dalrolio.android.widgets

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hannesdorfmann.adapterdelegates3.AdapterDelegate
import com.dalrolio.android.R

/**
 * Shows a MyItemHeaderHolder row with its title.
 */
open class MyItemHeaderAdapterDelegate : AdapterDelegate<List<Any>>() {

    /** The header row's title, or null for an item that is not this delegate's header. */
    protected open fun titleOf(item: Any): String? = (item as? MyItemHeaderHolder)?.title

    override fun isForViewType(items: List<Any>, position: Int): Boolean {
        return titleOf(items[position]) != null
    }

    /**
     * The safe cast skips a holder of another type instead of throwing.
     */
    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as? HeaderViewHolder)?.titleView?.text = titleOf(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_header, parent, false)
        return HeaderViewHolder(view)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.header_title)
    }
}
