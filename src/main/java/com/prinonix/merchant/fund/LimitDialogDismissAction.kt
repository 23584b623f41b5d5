/*
 * Dialog action listener that closes the limit dialog opened by showLimitDialog, whatever button
 * index was pressed.
 */
package com.prinonix.merchant.fund

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal object LimitDialogDismissAction : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }
