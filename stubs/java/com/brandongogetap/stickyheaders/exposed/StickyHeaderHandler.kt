// Stand-in for the sticky-headers library's StickyHeaderHandler (not served by any registry):
// gives the layout manager the adapter's items.
package com.brandongogetap.stickyheaders.exposed

interface StickyHeaderHandler {
    fun getAdapterData(): List<*>?
}
