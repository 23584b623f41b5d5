/*
 * Dialog action listener that closes the tip dialog opened by showTipDialog, whatever button index
 * was pressed.
 */
package com.prinonix.merchant.fund

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal object TipDialogDismissAction : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }
