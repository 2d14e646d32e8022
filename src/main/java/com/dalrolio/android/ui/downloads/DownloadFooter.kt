/*
 * Holds the total size of downloaded content for the footer row.
 */
package com.dalrolio.android.ui.downloads

data class DownloadFooter(val totalDownloadedSize: Long)
