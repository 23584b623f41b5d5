/*
 * Makes a bottom sheet dialog open at full window height: after the normal show it finds the sheet
 * container by its design id, sets its height to MATCH_PARENT and forces the expanded state
 * instead of the peek height.
 */
package com.raldaro.widgetlib

import com.prinonix.merchant.R
import android.content.Context
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.view.ViewGroup
import android.widget.FrameLayout

class FullScreenBottomSheetDialog : BottomSheetDialog {

    constructor(context: Context) : super(context) {}

    override fun show() {
        super.show()
        val bottomSheet = window!!.decorView.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
        BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
    }
}
