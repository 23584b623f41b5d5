/*
 * Builds the row in code. It reads android:src and android:text from the XML attributes, then
 * adds, in this order, an optional 20dp icon, a weighted title that takes the spare width, a
 * hidden 8dp red dot, a hidden right-hand text and the arrow. The setters only change the
 * visibility or text of these views, so their order in the row stays fixed.
 */
package com.prinonix.merchant.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row of the mine and about pages: the icon from android:src, the title from android:text, a red
 * dot shown by setTipVisibilety, an optional right-hand text and a trailing arrow.
 */
class MineItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    private val tip = View(context)
    private val rightText = TextView(context)
    private val big = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Index 0 is src and index 1 is text, matching the order in the array, and arr is recycled
        // once both are read.
        val arr = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.src, android.R.attr.text))
        val icon = arr.getDrawable(0)
        val title = arr.getText(1)
        arr.recycle()
        // Without android:src no icon view is added, so the title starts the row.
        if (icon != null) {
            addView(ImageView(context).apply { setImageDrawable(icon) }, LayoutParams(dp(20), dp(20)).apply { marginEnd = dp(12) })
        }
        // Width 0 with weight 1 lets the title take all the width the other views leave.
        addView(TextView(context).apply {
            text = title
            setTextColor(Color.parseColor("#222222"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        tip.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor("#FF4D4F"))
        }
        tip.visibility = View.GONE
        addView(tip, LayoutParams(dp(8), dp(8)).apply { marginEnd = dp(8) })
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        rightText.visibility = View.GONE
        addView(rightText)
        big.text = "›"
        big.setTextColor(Color.parseColor("#A0A0A0"))
        big.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        addView(big, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = dp(8) })
    }

    /**
     * Shows or hides the trailing arrow.
     */
    fun setBigVisibile(visible: Boolean) {
        big.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Setting the text also makes the right-hand text visible, and no setter hides it again.
     */
    fun setRightText(text: String, color: Int) {
        rightText.text = text
        rightText.setTextColor(color)
        rightText.visibility = View.VISIBLE
    }

    fun setTipVisibilety(visible: Boolean) {
        tip.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Converts dp to pixels, truncating the result; e.g. 20 dp at density 2.75 is 55 px.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
