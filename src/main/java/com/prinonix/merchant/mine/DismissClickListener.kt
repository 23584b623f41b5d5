/*
 * A view click listener that dismisses the QMUIDialog passed to its constructor.
 */
package com.prinonix.merchant.mine

import android.view.View

import com.qmuiteam.qmui.widget.dialog.QMUIDialog

class DismissClickListener(private val dialog: QMUIDialog) :View.OnClickListener{
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
