/*
 * An AppCompatEditText for phone numbers whose sourceStr is the typed text with every space
 * removed, or null when the text is null.
 */
package com.prinonix.merchant.view

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet

/**
 * 手机号输入框：sourceStr 为去掉空格后的号码
 */
class PhoneEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    val sourceStr: String?
        get() = text?.toString()?.replace(" ", "")
}
