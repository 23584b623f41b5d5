package com.prinonix.merchant.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Header of a dashboard block: the title from android:text on the left and "查看全部 ›" on the
 * right; the whole header is the click target.
 */
class IndexItemHeaderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    /**
     * The title is taken from the standard android:text attribute, so layouts set it as they would
     * on a TextView.
     */
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // This makes the whole row take the click, not only the label.
        isClickable = true
        val arr = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        val title = arr.getText(0)
        arr.recycle()
        // Zero width with weight 1 lets the title fill the space and pushes "查看全部 ›" to the right
        // edge.
        addView(TextView(context).apply {
            text = title
            setTextColor(Color.parseColor("#222222"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(TextView(context).apply {
            text = "查看全部 ›"
            setTextColor(Color.parseColor("#A0A0A0"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        })
    }
}
