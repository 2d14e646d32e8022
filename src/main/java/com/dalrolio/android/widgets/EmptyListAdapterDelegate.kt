/*
 * Draws the placeholder row shown when a list has nothing to display. isForViewType claims
 * positions holding an EmptyListItem, onCreateViewHolder inflates the empty-view layout, and bind
 * puts that item's drawable on the icon.
 */
package com.dalrolio.android.widgets

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.hannesdorfmann.adapterdelegates3.AdapterDelegate
import com.dalrolio.android.R

class EmptyListAdapterDelegate: AdapterDelegate<List<Any>>(){

    override fun isForViewType(items: List<Any>, position: Int): Boolean {
        return items[position] is EmptyListItem
    }

    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as? EmptyViewHolder)?.bind(items[position] as? EmptyListItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // Passing false for attachToRoot leaves attaching the row to the RecyclerView.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_empty_view, parent, false)
        return EmptyViewHolder(view)
    }

    inner class EmptyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val emptyIcon: ImageView = itemView.findViewById(R.id.empty_icon)
        fun bind(emptyItem: EmptyListItem?) {
            // A null or non-EmptyListItem entry leaves the icon showing whatever it had before.
            emptyItem?.emptyIconResId?.let {
                emptyIcon.setImageResource(it)
            }
        }
    }
}
