/*
 * Adds gaps between the cells of a grid RecyclerView: each item's horizontal offsets are split by
 * its column so that neighbouring cells share the spacing, and items past the first row get a top
 * gap.
 */
package com.renriza.kotlin.fragment.chat.options

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class GridSpacingItemDecoration constructor(private val spanCount:Int, private val spacing:Int, private val spacing_top:Int):RecyclerView.ItemDecoration(){
    private val includeEdge:Boolean = false
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // spanCount must not be zero, since Int % 0 throws ArithmeticException.
        val column = position % spanCount
        if (includeEdge) {
            outRect.left = (spacing - column * (1.0f / spanCount * spacing)).toInt()
            outRect.right = ((column + 1) * (1.0f / spanCount * spacing)).toInt()
            if (position < spanCount) {
                outRect.top = spacing_top
            }
            outRect.bottom = spacing_top
        } else {
            // With spanCount 3 and spacing 10, columns 0, 1 and 2 get left/right offsets of 0/6,
            // 3/3 and 6/0 after truncation to Int.
            outRect.left = (column * (1.0f / spanCount * spacing)).toInt()
            outRect.right = (spacing - (column + 1) * (1.0f / spanCount * spacing)).toInt()
            if (position >= spanCount) {
                outRect.top = spacing_top
            }
        }
    }
}
