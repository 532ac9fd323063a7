/*
 * Sets per-cell offsets for a RecyclerView grid. Each cell takes a share of `spacing` on its left
 * and right that depends on its column, and every row after the first gets `spacing_top` above it.
 */
package com.renriza.kotlin.fragment

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val spacing_top: Int) : RecyclerView.ItemDecoration() {
    /**
     * Fixed at false, so getItemOffsets always takes the else branch.
     */
    private val includeEdge: Boolean = false

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount

        if (includeEdge) {
            outRect.left = (spacing - column * (1f / spanCount * spacing)).toInt()
            outRect.right = ((column + 1) * (1f / spanCount * spacing)).toInt()

            if (position < spanCount)
                outRect.top = spacing_top
            outRect.bottom = spacing_top
        } else {
            // With spanCount 3 and spacing 10, truncation gives columns 0, 1 and 2 left offsets of
            // 0, 3 and 6, and right offsets of 6, 3 and 0.
            outRect.left = (column * (1f / spanCount * spacing)).toInt()
            outRect.right = (spacing - (column + 1) * (1f / spanCount * spacing)).toInt()
            // The first row's positions are below spanCount, so it gets no top gap.
            if (position >= spanCount)
                outRect.top = spacing_top
        }
    }
}
