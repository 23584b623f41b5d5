/*
 * Callbacks that DialogUtils invokes after the matching button has closed its dialog.
 */
package com.raldaro.widgetlib.dialog

interface OnDialogClickListener {
    fun onConfirm()

    fun onCancel()
}
