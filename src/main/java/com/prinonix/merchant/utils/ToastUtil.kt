package com.prinonix.merchant.utils

import android.widget.Toast
import com.raldaro.toolslib.BaseApplication
import d.d.a.l

@SuppressWarnings("unused")
object ToastUtil {

    /**
     * Never assigned here; showToast goes through l.a, so cancelToast only clears a toast set
     * elsewhere.
     */
    private var toast: Toast? = null

    fun showToast(msg: String) {
        l.a(msg)
    }

    fun showToast(strId: Int) {
        showToast(BaseApplication.getContext().getString(strId))
    }

    fun cancelToast() {
        toast?.cancel()
        toast = null
    }
}
