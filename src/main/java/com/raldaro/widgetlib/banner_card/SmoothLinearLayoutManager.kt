/*
 * A LinearLayoutManager subclass with no overrides; its HORIZONTAL constant only re-exports
 * LinearLayoutManager.HORIZONTAL.
 */
package com.raldaro.widgetlib.banner_card

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

class SmoothLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {

    companion object {
        const val HORIZONTAL = LinearLayoutManager.HORIZONTAL
    }
}
