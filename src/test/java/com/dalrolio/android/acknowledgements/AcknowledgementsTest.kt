/*
 * Checks the acknowledgements screen against its own raw JSON resource: the row count equals the
 * array length, and the row at position 1 shows that entry's title and text and opens its link
 * with ACTION_VIEW.
 */
package com.dalrolio.android.acknowledgements

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.dalrolio.android.AppTest
import com.dalrolio.android.R
import com.dalrolio.android.ui.acknowledgements.AcknowledgementsActivitiy
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AcknowledgementsTest : AppTest() {

    @Test
    fun listsTheAcknowledgementsAndOpensARowsLink() {
        // Reading the resource the screen uses keeps expectations in step with the file, so
        // editing entries needs no test change.
        val json = JSONArray(app.resources.openRawResource(R.raw.acknowledgements).bufferedReader().readText())
        val activity = Robolectric.buildActivity(AcknowledgementsActivitiy::class.java).setup().get()
        idle()

        val list = activity.findViewById<RecyclerView>(R.id.ack_recycler_view)
        assertEquals(json.length(), list.adapter!!.itemCount)
        // This needs at least two entries; findViewHolderForAdapterPosition returns null for a row
        // not laid out.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(json.getJSONObject(1).getString("title"), row.findViewById<TextView>(R.id.ack_title).text.toString())
        assertEquals(json.getJSONObject(1).getString("text"), row.findViewById<TextView>(R.id.ack_text).text.toString())

        row.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(json.getJSONObject(1).getString("link"), opened.dataString)
    }
}
