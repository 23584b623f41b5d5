package com.prinonix.merchant.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets a money field hold only digits with at most one point and two decimals, e.g. "12.5" but
 * not "12.345" or "1.2.3"; an edit that would break this is dropped.
 */
class PriceInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // This is the full text as it would read after the edit.
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        // Returning null keeps the edit as typed, and returning "" drops it.
        return if (PRICE.matches(result)) null else ""
    }

    companion object {
        /**
         * Empty text, "." and ".5" all match, so a field can be cleared or begun with a point.
         */
        private val PRICE = Regex("\\d*(\\.\\d{0,2})?")
    }
}
