package com.prinonix.merchant.utils

import android.widget.Toast
import com.raldaro.toolslib.BaseApplication
import com.hjq.toast.ToastUtils

@SuppressWarnings("unused")
object ToastUtil {

    /**
     * Never assigned here; showToast goes through ToastUtils.show, so cancelToast only clears a toast set
     * elsewhere.
     */
    private var toast: Toast? = null

    fun showToast(msg: String) {
        ToastUtils.show(msg)
    }

    fun showToast(strId: Int) {
        showToast(BaseApplication.getContext().getString(strId))
    }

    fun cancelToast() {
        toast?.cancel()
        toast = null
    }
}
