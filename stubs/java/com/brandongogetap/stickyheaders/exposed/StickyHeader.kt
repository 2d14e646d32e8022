// Stand-in for the sticky-headers library's StickyHeader (not served by any registry): marks an
// adapter item as a header.
package com.brandongogetap.stickyheaders.exposed

interface StickyHeader
