/*
 * Separates rows with a thin line: getItemOffsets reserves LINE_HEIGHT_PX below each row except
 * the adapter's last, and onDraw paints a rectangle of that height into the gap, spanning the list
 * inside its horizontal padding. Both steps ask isLastRow, so the reserved space and the drawn
 * line always agree.
 */
package com.dalrolio.android.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Draws a one-pixel line in the given colour below every row but the last.
 */
class SimpleLineItemDecoration(context: Context, @ColorRes colorRes: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = ContextCompat.getColor(context, colorRes) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!isLastRow(view, parent)) outRect.bottom = LINE_HEIGHT_PX
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLastRow(child, parent)) continue
            val top = child.bottom.toFloat()
            c.drawRect(parent.paddingLeft.toFloat(), top,
                    (parent.width - parent.paddingRight).toFloat(), top + LINE_HEIGHT_PX, paint)
        }
    }

    /**
     * With 5 items only position 4 counts as last; a view with no adapter position (-1) counts as
     * last only when the adapter is missing or empty.
     */
    private fun isLastRow(view: View, parent: RecyclerView) =
            parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1

    companion object {
        private const val LINE_HEIGHT_PX = 1
    }
}
