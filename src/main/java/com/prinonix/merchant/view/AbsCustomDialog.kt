package com.prinonix.merchant.view

import android.content.Context
import android.view.View

/**
 * Base of the app's custom dialogs: remembers the view given to setContentView as its custom
 * view and lays the window out through afterCreateDialog.
 */
abstract class AbsCustomDialog(context: Context) : BaseDialog(context) {

    val mContext: Context = context

    /**
     * setCustomView stores the view so the customView extension can return it.
     */
    override fun setContentView(view: View) {
        super.setContentView(view)
        setCustomView(view)
    }

    /**
     * Sizes the window once the content is set; centred at 80% width unless overridden.
     */
    open fun afterCreateDialog() {
        // Subclasses call this after setContentView.
        applyWindowLayout()
    }
}

/**
 * This is null until setContentView has run.
 */
val AbsCustomDialog.customView: View?
    get() = getCustomView()

val AbsCustomDialog.baseContext: Context?
    get() = getBaseContext()
