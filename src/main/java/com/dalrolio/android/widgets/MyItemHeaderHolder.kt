package com.dalrolio.android.widgets

/**
 * Title of a header row in a MyItem list: the item count or a category name.
 */
data class MyItemHeaderHolder(val title: String)
