/*
 * Builds and shows platform AlertDialogs through a shared instance, returning the dialog already
 * on screen. Closing by back press or an outside touch calls neither listener method, and the tip
 * dialog never calls onCancel.
 */
package com.raldaro.widgetlib.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

/**
 * 常用的确认框：按钮点击后对话框关闭，再回调 listener。
 */
class DialogUtils private constructor() {

    /**
     * 标题、内容，取消和确认两个按钮
     */
    fun showDialog(context: Context, title: String, msg: String, cancelText: String, confirmText: String, listener: OnDialogClickListener): Dialog =
            AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(msg)
                    .setNegativeButton(cancelText) { _, _ -> listener.onCancel() }
                    .setPositiveButton(confirmText) { _, _ -> listener.onConfirm() }
                    .show()

    /**
     * 只有内容和一个确认按钮
     */
    fun showTipDialog(context: Context, msg: String, confirmText: String, listener: OnDialogClickListener): Dialog =
            AlertDialog.Builder(context)
                    .setMessage(msg)
                    .setPositiveButton(confirmText) { _, _ -> listener.onConfirm() }
                    .show()

    /**
     * The class holds no state, so one instance serves every caller and context.
     */
    companion object {

        private val instance = DialogUtils()

        @JvmStatic
        fun getInstance(): DialogUtils = instance
    }
}
