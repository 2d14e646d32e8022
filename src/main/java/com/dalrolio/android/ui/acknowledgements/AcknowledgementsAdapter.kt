/*
 * Feeds a RecyclerView from its own list of Any. View-type lookup, view creation and binding are
 * all routed through an AdapterDelegatesManager that has a single delegate for
 * AcknowledgementItem. setAcknowledgements replaces the whole list and refreshes every row.
 */
package com.dalrolio.android.ui.acknowledgements

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.hannesdorfmann.adapterdelegates3.AdapterDelegatesManager

class AcknowledgementsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val delegatesManager = AdapterDelegatesManager<List<Any>>()
    private val items: MutableList<Any> = mutableListOf()

    init {
        // This is the only delegate registered, so the manager maps every view type to it.
        delegatesManager.addDelegate(AcknowledgementsAdapterDelegate())
    }

    /**
     * Elements are copied into the adapter's own list, so the caller's list object is not kept.
     * notifyDataSetChanged redraws all rows because no diff is computed.
     */
    fun setAcknowledgements(acknowledgements: List<AcknowledgementItem>) {
        items.clear()
        items.addAll(acknowledgements)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int = delegatesManager.getItemViewType(items, position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(items, position, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            delegatesManager.onCreateViewHolder(parent, viewType)
}
