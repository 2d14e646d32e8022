/*
 * Shows acknowledgements from a raw JSON resource as a vertical list with dividers, under a
 * toolbar with an up arrow and a fixed title. onCreate sets the layout first, then sets up the
 * toolbar and the list. Both setup steps look up views, so they must run after setContentView. The
 * injected Gson parses the JSON into AcknowledgementItem objects, which are handed to the adapter
 * for display.
 */
package com.dalrolio.android.ui.acknowledgements

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalrolio.android.R
import com.dalrolio.android.ui.base.BaseActivity
import com.dalrolio.android.utils.getRawFileAsString
import com.dalrolio.android.utils.toggleVisible
import org.koin.android.ext.android.inject

class AcknowledgementsActivitiy : BaseActivity() {

    /**
     * Resolved lazily from Koin on first access, which happens in initRecyclerView.
     */
    private val gson: Gson by inject()

    private val ackAdapter = AcknowledgementsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_acknowledgements)

        initToolbar()
        initRecyclerView()
    }

    /**
     * android.R.id.home is the up arrow enabled in initToolbar, so pressing it behaves like back;
     * any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?) = if (item?.itemId == android.R.id.home) {
        onBackPressed()
        true
    } else super.onOptionsItemSelected(item)

    private fun initRecyclerView() {
        val acksJsonString = resources.getRawFileAsString(R.raw.acknowledgements)

        // If the helper returns null, the adapter still gets an empty list instead of failing.
        val acks = if (acksJsonString != null) {
            // The anonymous TypeToken subclass keeps the generic List<AcknowledgementItem> type at
            // runtime, so Gson builds AcknowledgementItem objects rather than untyped maps.
            val listType = object : TypeToken<List<AcknowledgementItem>>() {}.type
            gson.fromJson<List<AcknowledgementItem>>(acksJsonString, listType)
        } else emptyList<AcknowledgementItem>()

        findViewById<RecyclerView>(R.id.ack_recycler_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.ack_recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.ack_recycler_view)
                .addItemDecoration(DividerItemDecoration(this, LinearLayout.VERTICAL))
        findViewById<RecyclerView>(R.id.ack_recycler_view).adapter = ackAdapter
        ackAdapter.setAcknowledgements(acks)
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.mbl_toolbar)?.let { toolbar ->
            setSupportActionBar(toolbar)
            supportActionBar?.let { actionBar ->
                actionBar.setDisplayHomeAsUpEnabled(true)
                // The built-in title is turned off because the toolbar_title text view below shows
                // the title instead.
                actionBar.setDisplayShowTitleEnabled(false)
            }
        }
        // The shared toolbar layout's icon is switched off here, and its title view is switched on
        // with the acknowledgements string.
        findViewById<ImageView>(R.id.toolbar_icon)?.let { toolbarIcon -> toolbarIcon.toggleVisible(false) }
        findViewById<TextView>(R.id.toolbar_title)?.let { title -> title.setText(R.string.ack_toolbar_title)
            title.toggleVisible(true) }
    }

}
