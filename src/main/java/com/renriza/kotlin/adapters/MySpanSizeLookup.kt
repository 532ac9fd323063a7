package com.renriza.kotlin.adapters

import android.support.v7.widget.GridLayoutManager

/**
 * Span sizes that repeat every [cycle] items: the item at [widePosition] of each cycle spans
 * [wideSpan] columns and every other item spans one. MySpanSizeLookup(5, 1, 2) on a three-column
 * grid gives the rows of RelevantUserAdapter: a pair of users and a two-column company, then three
 * single users.
 */
class MySpanSizeLookup(private val cycle: Int, private val widePosition: Int, private val wideSpan: Int) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        return if (position % cycle == widePosition) wideSpan else 1
    }
}
