/*
 * Hides the soft keyboard for the activity's window; flag 0 also hides a keyboard that was opened
 * explicitly.
 */
package com.raldaro.toolslib

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    /**
     * 收起软键盘；没有获得焦点的 View 时用窗口的 decorView
     */
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
