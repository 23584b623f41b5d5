/*
 * Dismisses its QMUI dialog on click, the same behaviour as CancelActionListener.
 */
package com.prinonix.merchant.index

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

object ConfirmActionListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
