/*
 * Wraps a toolbar whose layout holds a left frame and icon, two right icons, a right text, a title
 * and a search row. Child views are looked up once at construction; the methods then toggle their
 * visibility, set texts, colours and backgrounds, or hand out the views so callers can attach
 * listeners. Most setters return the helper so calls can be chained.
 */
package com.raldaro.widgetlib

import com.prinonix.merchant.R
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class ToolbarHelper(toolbar: Toolbar) {

    /**
     * Each view field stays null when the toolbar layout lacks that id, and any method touching it
     * then throws through !!.
     */
    private var toolbar: Toolbar? = toolbar
    private var flLeft: FrameLayout? = null
    private var ivLeft: ImageView? = null
    private var ivRight1: ImageView? = null
    private var ivRight2: ImageView? = null
    private var tvRight: TextView? = null
    private var tvTitle: TextView? = null
    private var llSearch: LinearLayout? = null
    private var etSearchContent: EditText? = null
    private var tvSearchConfirm: TextView? = null

    init {
        if (this.toolbar != null) {
            this.flLeft = this.toolbar!!.findViewById(R.id.toolbar_fl_left)
            this.ivLeft = this.toolbar!!.findViewById(R.id.toolbar_iv_left)
            this.ivRight1 = this.toolbar!!.findViewById(R.id.toolbar_iv_right1)
            this.ivRight2 = this.toolbar!!.findViewById(R.id.toolbar_iv_right2)
            this.tvRight = this.toolbar!!.findViewById(R.id.toolbar_tv_right)
            this.tvTitle = this.toolbar!!.findViewById(R.id.toolbar_tv_title)
            this.llSearch = this.toolbar!!.findViewById(R.id.toolbar_ll_search)
            this.etSearchContent = this.toolbar!!.findViewById(R.id.toolbar_et_search_content)
            this.tvSearchConfirm = this.toolbar!!.findViewById(R.id.toolbar_tv_search_confirm)
        }
    }

    fun hideRightViews(): ToolbarHelper {
        this.ivRight1!!.visibility = View.GONE
        this.ivRight2!!.visibility = View.GONE
        this.tvRight!!.visibility = View.GONE
        return this
    }

    /**
     * Same effect as hideRightViews followed by hideLeft.
     */
    fun hideLeftAndRight(): ToolbarHelper {
        this.flLeft!!.visibility = View.GONE
        this.ivRight1!!.visibility = View.GONE
        this.ivRight2!!.visibility = View.GONE
        this.tvRight!!.visibility = View.GONE
        return this
    }

    fun hideLeft(): ToolbarHelper {
        this.flLeft!!.visibility = View.GONE
        return this
    }

    fun hideRightIcon1(): ToolbarHelper {
        ivRight1!!.visibility = View.GONE
        return this
    }

    fun hideRightIcon2(): ToolbarHelper {
        ivRight2!!.visibility = View.GONE
        return this
    }

    fun hideRightText(): ToolbarHelper {
        tvRight!!.visibility = View.GONE
        return this
    }

    /**
     * Hides the search row and its children; switchToSearch is the method that makes all three
     * visible again.
     */
    fun hideSearch(): ToolbarHelper {
        llSearch!!.visibility = View.GONE
        etSearchContent!!.visibility = View.GONE
        tvSearchConfirm!!.visibility = View.GONE
        return this
    }

    fun getSearchContent(): EditText {
        return etSearchContent!!
    }

    fun getLeftFrame(): FrameLayout {
        return flLeft!!
    }

    fun getRightIcon1(): ImageView {
        return ivRight1!!
    }

    /**
     * Returns the same view as getRightIcon1.
     */
    fun getRightIcon1Alias(): ImageView {
        return ivRight1!!
    }

    fun getRightText(): TextView {
        return tvRight!!
    }

    fun getSearchConfirm(): TextView {
        return tvSearchConfirm!!
    }

    fun showLeft(): ToolbarHelper {
        flLeft!!.visibility = View.VISIBLE
        return this
    }

    fun showRightIcon1(): ToolbarHelper {
        ivRight1!!.visibility = View.VISIBLE
        return this
    }

    fun showRightIcon2(): ToolbarHelper {
        ivRight2!!.visibility = View.VISIBLE
        return this
    }

    fun showRightText(): ToolbarHelper {
        tvRight!!.visibility = View.VISIBLE
        return this
    }

    /**
     * Replaces the right views with the search row; the left frame and title stay as they were,
     * and hideSearch does not bring the right views back.
     */
    fun switchToSearch(): ToolbarHelper {
        ivRight1!!.visibility = View.GONE
        ivRight2!!.visibility = View.GONE
        tvRight!!.visibility = View.GONE

        llSearch!!.visibility = View.VISIBLE
        etSearchContent!!.visibility = View.VISIBLE
        tvSearchConfirm!!.visibility = View.VISIBLE

        return this
    }

    /**
     * Passes -1 for both right icons, so only the left icon changes; this overload and the
     * two-argument one return nothing, so they end a call chain.
     */
    fun setLeftIconBackground(leftResId: Int) {
        setIconBackgrounds(leftResId, -1)
    }

    fun setIconBackgrounds(leftResId: Int, right1ResId: Int) {
        setIconBackgrounds(leftResId, right1ResId, -1)
    }

    fun setTitleColor(color: Int): ToolbarHelper {
        tvTitle!!.setTextColor(color)
        return this
    }

    // -1 leaves the corresponding icon unchanged
    fun setIconBackgrounds(leftResId: Int, right1ResId: Int, right2ResId: Int): ToolbarHelper {
        if (leftResId != -1) {
            ivLeft!!.setBackgroundResource(leftResId)
        }
        if (right1ResId != -1) {
            ivRight1!!.setBackgroundResource(right1ResId)
        }
        if (right2ResId != -1) {
            ivRight2!!.setBackgroundResource(right2ResId)
        }
        return this
    }

    /**
     * Sets only the text; no method in this helper changes the title's visibility.
     */
    fun setTitle(title: String): ToolbarHelper {
        this.tvTitle!!.text = title
        return this
    }

    fun setRightText(text: String): ToolbarHelper {
        this.tvRight!!.text = text
        return this
    }
}
