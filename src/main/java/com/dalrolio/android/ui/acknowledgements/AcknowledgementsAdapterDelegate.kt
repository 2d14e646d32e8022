/*
 * Creates and binds rows for AcknowledgementItem entries in a delegate-based adapter.
 * isForViewType claims a position when its item is an AcknowledgementItem. The manager then calls
 * onCreateViewHolder to inflate a row and onBindViewHolder to fill it. Each holder shows the title
 * and the HTML text only when they are non-empty, and makes the whole row open the item's link.
 */
package com.dalrolio.android.ui.acknowledgements

import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hannesdorfmann.adapterdelegates3.AdapterDelegate
import com.dalrolio.android.R
import com.dalrolio.android.utils.html
import com.dalrolio.android.utils.toggleVisible

class AcknowledgementsAdapterDelegate : AdapterDelegate<List<Any>>() {

    override fun isForViewType(items: List<Any>, position: Int)
            = items[position] is AcknowledgementItem

    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder,
                                  payloads: MutableList<Any>) {
        (holder as? AcknowledgementViewHolder)?.bind(items[position] as? AcknowledgementItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder = AcknowledgementViewHolder(
            LayoutInflater.from(parent?.context)
                    .inflate(R.layout.list_item_acknowledgement_item, parent, false))

    inner class AcknowledgementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView = itemView.findViewById<TextView>(R.id.ack_title)
        private val textView = itemView.findViewById<TextView>(R.id.ack_text)
        // Read once per holder rather than on every bind.
        val linkColor = ContextCompat.getColor(itemView.context, R.color.mbl_white_transparency_65)

        fun bind(item: AcknowledgementItem? = null) {
            val title = item?.title
            // Holders are recycled, so every branch sets visibility or the listener both ways;
            // otherwise a row would keep the previous item's state.
            if (item != null && title != null && title.isNotEmpty()) {
                titleView.toggleVisible(true)
                titleView.text = title
            } else titleView.toggleVisible(false)

            val text = item?.text
            if (item != null && text != null && text.isNotEmpty()) {
                textView.toggleVisible(true)
                textView.text = text.html()
                textView.setLinkTextColor(linkColor)
                // Finds plain web URLs in the text and turns them into clickable spans in the link
                // color set above.
                Linkify.addLinks(textView, Linkify.WEB_URLS)
            } else textView.toggleVisible(false)

            val link = item?.link
            if (item != null && link != null && link.isNotEmpty()) {
                itemView.setOnClickListener {
                    // ACTION_VIEW with the parsed URI lets the system choose an app that handles
                    // it, such as a browser for http links.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    itemView.context.startActivity(intent)
                }
            } else itemView.setOnClickListener(null)
        }
    }
}
