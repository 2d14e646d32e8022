/*
 * Draws a MyItem row with its title and a rounded thumbnail and reports taps to the
 * MyItemListener. Rows are recycled, so bind resets the title, the image visibility and the click
 * listener on every call.
 */
package com.dalrolio.android.widgets

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.hannesdorfmann.adapterdelegates3.AdapterDelegate
import com.dalrolio.android.R
import com.dalrolio.android.app.GlideApp
import com.dalrolio.android.models.MyItem
import com.dalrolio.android.utils.html

class MyItemAdapterDelegate(private val myItemListener: MyItemAdapter.MyItemListener): AdapterDelegate<List<Any>>(){

    override fun isForViewType(items: List<Any>, position: Int): Boolean {
        return items[position] is MyItem
    }

    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as? MyItemViewHolder)?.bind(items[position] as? MyItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_my_items, parent, false)
        return MyItemViewHolder(view)
    }

    inner class MyItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.item_image)
        private val titleView: TextView = itemView.findViewById(R.id.item_title)
        fun bind(item: MyItem?) {
            // A MyItemEmptyHolder becomes a blank, unclickable cell; clearing the listener stops a
            // recycled row from still reporting its earlier item.
            if (item is MyItemEmptyHolder) {
                titleView.text = ""
                imageView.visibility = View.INVISIBLE
                itemView.setOnClickListener(null)
                return
            }
            titleView.text = (item?.itemTitle ?: "").html()
            val imageUrl = item?.getItemThumbnailUrl(itemView.context)
            if (imageUrl != null) {
                // Images are center-cropped first, then given 16px rounded corners.
                val requestOptions = RequestOptions().transforms(CenterCrop(), RoundedCorners(16))
                GlideApp.with(itemView.context).load(imageUrl).apply(requestOptions).into(imageView)
                imageView.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the image's space, so rows with and without
                // thumbnails lay out alike.
                imageView.visibility = View.INVISIBLE
            }
            itemView.setOnClickListener {
                // The row's image view goes along as transitionImageView; a null item makes the
                // tap do nothing.
                item?.let { myItemListener.onItemSelected(it, imageView) }
            }
        }
    }
}
