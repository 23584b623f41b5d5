/*
 * Implements a QMUIDialog action listener whose only job is to dismiss the dialog that was
 * clicked.
 */
package com.prinonix.merchant.mine

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

object DismissActionListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
