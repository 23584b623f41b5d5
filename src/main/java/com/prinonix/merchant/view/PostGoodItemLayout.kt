/*
 * Compound row that inflates layout_item_post_good into itself and exposes the inner content
 * TextView as a plain string field. The hint comes from the itemHint XML attribute, and getText
 * and setText read and write that view's text.
 */
package com.prinonix.merchant.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.prinonix.merchant.R

class PostGoodItemLayout : RelativeLayout {

    /**
     * This constructor does not call initView, so no child views are inflated here.
     */
    constructor(context: Context) : super(context, null, 0)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initView(context, attrs, defStyleAttr)
    }

    private fun initView(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.layout_item_post_good, this)

        val arr = context.obtainStyledAttributes(attrs, R.styleable.PostGoodItemLayout)
        val hint = arr.getString(R.styleable.PostGoodItemLayout_itemHint)
        findViewById<TextView>(R.id.content).hint = hint
        arr.recycle()
    }

    fun getText(): String {
        // Returns the trimmed text, or an empty string when the view reports null.
        return ((findViewById<TextView>(R.id.content).text)?:"").toString().trim()
    }

    fun setText(str: String?) {
        findViewById<TextView>(R.id.content).text = str ?: ""
    }
}
