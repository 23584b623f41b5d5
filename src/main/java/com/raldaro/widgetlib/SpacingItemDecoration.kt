/*
 * Adds fixed spacing around list items, each constructor choosing which sides get a value while
 * the rest stay zero. One mode pads along a row; the other pads every item on the sides and bottom
 * but only the first item on top.
 */
package com.raldaro.widgetlib

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class SpacingItemDecoration : RecyclerView.ItemDecoration {

    private var leftSpacing: Int = 0
    private var topSpacing: Int = 0
    private var rightSpacing: Int = 0
    private var bottomSpacing: Int = 0
    private var includeEdge: Boolean = false

    constructor(leftSpacing: Int, topSpacing: Int, rightSpacing: Int, bottomSpacing: Int) {
        this.leftSpacing = leftSpacing
        this.topSpacing = topSpacing
        this.rightSpacing = rightSpacing
        this.bottomSpacing = bottomSpacing
    }

    constructor(topSpacing: Int) {
        this.topSpacing = topSpacing
        this.bottomSpacing = topSpacing
    }

    constructor(topSpacing: Int, bottomSpacing: Int) {
        this.topSpacing = topSpacing
        this.bottomSpacing = bottomSpacing
    }

    /**
     * Only this constructor turns on includeEdge mode, in which top and bottom spacing are never
     * applied.
     */
    constructor(leftSpacing: Int, rightSpacing: Int, includeEdge: Boolean) {
        this.leftSpacing = leftSpacing
        this.rightSpacing = rightSpacing
        this.includeEdge = includeEdge
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view) // item position

        if (includeEdge) {
            // With leftSpacing 8 and rightSpacing 8, the first item gets 8 on both sides and later
            // items 8 on the right only, so gaps and both ends are 8.
            if (position == 0) { // first item
                outRect.left = leftSpacing
            }
            outRect.right = rightSpacing
        } else {
            // With SpacingItemDecoration(16), item 0 gets 16 above and below and later items 16
            // below, so every gap and both ends are 16.
            if (position == 0) { // top
                outRect.top = topSpacing
            }
            outRect.left = leftSpacing
            outRect.right = rightSpacing
            outRect.bottom = bottomSpacing // item bottom
        }
    }
}
