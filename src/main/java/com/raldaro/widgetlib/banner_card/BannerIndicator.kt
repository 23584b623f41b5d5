/*
 * A horizontal, centred row of plain dot views, each 6 dp with half a dot of margin on either
 * side.
 */
package com.raldaro.widgetlib.banner_card

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

/**
 * 轮播图下方的圆点：setNumber 画出圆点，setPosition 把对应的点标成当前页。
 */
class BannerIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Truncated to whole pixels: at density 2.75, 6 dp is 16.5 and becomes 16.
     */
    private val dotSize = (6 * resources.displayMetrics.density).toInt()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setNumber(number: Int) {
        removeAllViews()
        for (i in 0 until number) {
            val params = LayoutParams(dotSize, dotSize)
            params.setMargins(dotSize / 2, 0, dotSize / 2, 0)
            addView(View(context), params)
        }
        // A new set always starts with the first dot marked.
        setPosition(0)
    }

    /**
     * Each call rebuilds every dot's background; a position outside 0 until childCount leaves all
     * dots semi-transparent white.
     */
    fun setPosition(position: Int) {
        for (i in 0 until childCount) {
            val dot = GradientDrawable()
            dot.shape = GradientDrawable.OVAL
            dot.setColor(if (i == position) Color.WHITE else 0x80FFFFFF.toInt())
            getChildAt(i).background = dot
            getChildAt(i).isSelected = i == position
        }
    }
}
