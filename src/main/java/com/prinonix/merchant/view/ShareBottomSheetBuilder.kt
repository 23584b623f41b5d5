/*
 * Builds a QMUI grid bottom sheet that inflates layout_share_bottom_sheet as its content view.
 */
package com.prinonix.merchant.view

import android.content.Context
import com.prinonix.merchant.R
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

class ShareBottomSheetBuilder(context: Context?) : QMUIBottomSheet.BottomGridSheetBuilder(context) {
    override fun getContentViewLayoutId(): Int {
        return R.layout.layout_share_bottom_sheet
    }
}
