package com.dalrolio.android.widgets

import com.brandongogetap.stickyheaders.exposed.StickyHeader

/**
 * A playlist's category, shown as a header row that the sticky layout manager recognises.
 */
data class StickyHeaderString(val category: String) : StickyHeader
