/*
 * Converts dp to pixels, rounding: 10 dp at density 1.5 gives 15.
 */
package com.raldaro.toolslib

import android.content.Context

object DensityUtils {

    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
