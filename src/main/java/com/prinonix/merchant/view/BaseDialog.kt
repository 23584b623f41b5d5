/*
 * Extends the platform Dialog with its own copies of the cancelable and touch-outside settings, so
 * subclasses can read them back, plus a helper that cancels only when both allow it and a
 * width-and-centering window layout. The overridden setCancelable and setCanceledOnTouchOutside
 * keep those copies in step with the Dialog, while the plain flag setters change only the copies.
 * The touch-outside value is either set explicitly or read once from the theme by
 * resolveCanceledOnTouchOutside, and touchOutsideResolved records which has happened.
 */
package com.prinonix.merchant.view

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import com.prinonix.merchant.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

abstract class BaseDialog : Dialog {
    private var cancelableFlag = true
    private var canceledOnTouchOutsideFlag = true
    /**
     * True once the touch-outside value is known; while it is false, resolveCanceledOnTouchOutside
     * reads the value from the theme.
     */
    private var touchOutsideResolved = false

    private var customView: View? = null
    private var baseContext: Context? = null

    fun setBaseContext(baseContext: Context?) {
        this.baseContext = baseContext
    }

    /**
     * A call with only a context resolves to this constructor rather than the defaulted one below,
     * so it gets the QMUI_Dialog theme.
     */
    constructor(context: Context) : this(context, R.style.QMUI_Dialog)

    /**
     * 实例化对话框，设置基本属性
     */
    constructor(context: Context, themeId: Int = 0) : super(context, themeId) {
        baseContext = context
        // These go through the overrides below, so both flags start true and touchOutsideResolved
        // is already true; the theme lookup then runs only after setTouchOutsideResolved(false).
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    fun getBaseContext(): Context? {
        return baseContext
    }

    fun getCancelableFlag(): Boolean {
        return cancelableFlag
    }

    fun getCanceledOnTouchOutsideFlag(): Boolean {
        return canceledOnTouchOutsideFlag
    }

    fun isTouchOutsideResolved(): Boolean {
        return touchOutsideResolved
    }

    fun getCustomView(): View? {
        return customView
    }

    fun setTouchOutsideResolved(touchOutsideResolved: Boolean) {
        this.touchOutsideResolved = touchOutsideResolved
    }

    /**
     * 点击外部消失
     */
    fun resolveCanceledOnTouchOutside(): Boolean {
        if (!touchOutsideResolved) {
            // API 11 以下直接允许点击外部取消，否则读取主题属性
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                canceledOnTouchOutsideFlag = true
            } else {
                val closeOnTouchOutsideAttr = intArrayOf(android.R.attr.windowCloseOnTouchOutside)
                // Reads the attribute from the context's theme and defaults to true when it is
                // absent; the TypedArray must be recycled after use.
                val array = context.obtainStyledAttributes(closeOnTouchOutsideAttr)
                canceledOnTouchOutsideFlag = array.getBoolean(0, true)
                array.recycle()
            }
            touchOutsideResolved = true
        }
        return canceledOnTouchOutsideFlag
    }

    override fun setCancelable(cancel: Boolean) {
        super.setCancelable(cancel)
        cancelableFlag = cancel
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
        // Enabling touch-outside cancel also makes the dialog cancelable, as the platform Dialog
        // does, so the copy is raised to match.
        if (cancel && !cancelableFlag) {
            cancelableFlag = true
        }
        canceledOnTouchOutsideFlag = cancel
        touchOutsideResolved = true
    }

    /**
     * Changes only the copy and not the Dialog itself, so it affects cancelIfCancelable and the
     * getter but not the platform's own cancel handling.
     */
    fun setCancelableFlag(cancelableFlag: Boolean) {
        this.cancelableFlag = cancelableFlag
    }

    fun setCanceledOnTouchOutsideFlag(canceledOnTouchOutsideFlag: Boolean) {
        this.canceledOnTouchOutsideFlag = canceledOnTouchOutsideFlag
    }

    /**
     * 可取消且允许点击外部取消时关闭对话框
     */
    fun cancelIfCancelable() {
        if (cancelableFlag && isShowing && resolveCanceledOnTouchOutside()) {
            cancel()
        }
    }

    /**
     * 设置对话框宽度并居中显示
     */
    open fun applyWindowLayout() {
        val window = window
        if (null != window) {
            val params = window.attributes
            // Width is 0.8 of the value from QMUIDisplayHelper.getScreenWidth(baseContext); for example 1080 gives 864.
            params.width = (QMUIDisplayHelper.getScreenWidth(baseContext) * 0.8).toInt()
            params.gravity = Gravity.CENTER
            window.attributes = params
        }
    }

    fun setCustomView(customView: View?) {
        this.customView = customView
    }
}
