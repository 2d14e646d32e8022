// Stand-in for the sticky-headers library's StickyLayoutManager (not served by any registry): a
// vertical LinearLayoutManager (headers scroll with the list, they do not stick) that can tell
// which positions hold StickyHeader items.
package com.brandongogetap.stickyheaders

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler

open class StickyLayoutManager(context: Context, private val headerHandler: StickyHeaderHandler) :
    LinearLayoutManager(context, VERTICAL, false) {

    /** Adapter positions whose items are StickyHeaders. */
    fun headerPositions(): List<Int> =
        headerHandler.getAdapterData().orEmpty().withIndex().filter { it.value is StickyHeader }.map { it.index }
}
