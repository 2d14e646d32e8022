/*
 * Groups a category name with its mutable list of videos.
 */
package com.dalrolio.android.models.wp

data class MblProductPlaylist(
    val category: String = "",
    val videos: MutableList<MblVideo> = mutableListOf()
)
