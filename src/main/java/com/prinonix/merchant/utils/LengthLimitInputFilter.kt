/*
 * Rejects any edit whose measured text, added to the existing text, would exceed maxLength (60 by
 * default).
 */
package com.prinonix.merchant.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * 限制输入的长度
 */
class LengthLimitInputFilter(val maxLength: Int = 60) : InputFilter {
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
        val dLength = AppHelper.getTextLength(dest.toString()) + AppHelper.getTextLength(source.toString())
        // Returning an empty string drops the whole insertion: 55 existing plus 6 new gives 61, so
        // it is rejected.
        return if (dLength > maxLength) {
            ""
        } else {
            source.toString()
        }
    }
}
