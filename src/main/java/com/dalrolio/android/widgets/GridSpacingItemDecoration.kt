/*
 * Adds even gaps between grid cells, finding each item's column from the span sizes before it and
 * giving full-width rows their own top and bottom spacing.
 */
package com.dalrolio.android.widgets

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class GridSpacingItemDecoration(private val spanCount: Int, private val spacingPx: Int, private val includeEdge: Boolean, private val fullWidthTopBottomPaddingMultiplier: Double = 1.0) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view) // item position
        val layoutManager = parent.layoutManager
        // Without a GridLayoutManager the span size is 0, so no item counts as full width and the
        // column stays 0.
        val spanSize = (layoutManager as? GridLayoutManager)?.spanSizeLookup?.getSpanSize(position) ?: 0
        val isFullWidth = spanSize == spanCount
        var column = 0
        if (!isFullWidth) {
            // The column is the total span of all earlier items modulo spanCount; e.g. spanCount 2
            // and earlier spans 2, 1, 1, 1 give 5 % 2 = 1.
            column = (0 until position).map { (parent.layoutManager as? GridLayoutManager)?.spanSizeLookup?.getSpanSize(it) ?: 0 }.sum() % spanCount
        }

        if (includeEdge) {
            // With spanCount 3 and spacingPx 12, columns 0, 1 and 2 get left/right of 12/4, 8/8
            // and 4/12, so each inner gap and both outer edges come to 12.
            outRect.left = spacingPx - column * spacingPx / spanCount
            outRect.right = (column + 1) * spacingPx / spanCount

            if (isFullWidth) {
                // top edge
                outRect.top = if (position == 0) (spacingPx * fullWidthTopBottomPaddingMultiplier).toInt() else spacingPx
            }
            // item bottom
            outRect.bottom = if (isFullWidth) (spacingPx * fullWidthTopBottomPaddingMultiplier).toInt() else spacingPx
        } else {
            outRect.left = column * spacingPx / spanCount
            outRect.right = spacingPx - (column + 1) * spacingPx / spanCount
            if (isFullWidth) {
                outRect.top = spacingPx // item top
            }
        }
    }
}
