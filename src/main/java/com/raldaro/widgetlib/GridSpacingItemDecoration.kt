/*
 * Spaces grid items so that every column keeps the same width.
 */
package com.raldaro.widgetlib

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Each item must span one column, since the column is position % spanCount. With spanCount 3 and
 * spacing 30 and edges on, lefts are 30, 20, 10 and rights 10, 20, 30, so neighbours sum to 30 and
 * each item loses 40.
 */
class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view) // item position
        val column = position % spanCount // item column

        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount

            if (position < spanCount) { // top edge
                outRect.top = spacing
            }
            outRect.bottom = spacing // item bottom
        } else {
            // Without edges the same numbers give lefts 0, 10, 20 and rights 20, 10, 0, so outer
            // sides get nothing and only rows after the first get a top gap.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) {
                outRect.top = spacing // item top
            }
        }
    }
}
