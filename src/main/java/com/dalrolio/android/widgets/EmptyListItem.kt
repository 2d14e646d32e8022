/*
 * Marks an empty list and names the drawable its placeholder row shows.
 */
package com.dalrolio.android.widgets

import android.support.annotation.DrawableRes

data class EmptyListItem(@DrawableRes val emptyIconResId: Int)
