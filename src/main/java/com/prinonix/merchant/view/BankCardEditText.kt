/*
 * Keeps a bank card number shown in groups of four. Each edit is reformatted by stripping spaces
 * and putting one back after the fourth, eighth, twelfth and sixteenth characters. The cursor then
 * moves to the end, and the bare digits go to the listener.
 */
package com.prinonix.merchant.view

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

/**
 * 银行卡编辑框
 */
class BankCardEditText : AppCompatEditText {
    // 默认间隔
    val space = " "

    var listener: HandleListener? = null

    // 为 true 时跳过由 setText 触发的下一次格式化
    var shouldStopChange: Boolean = false

    constructor(context: Context) : super(context, null, 0) {
        initView()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        format(text!!)
        // The initial format set the flag, but no watcher was attached yet to consume it, so it is
        // cleared here or the first real edit would be skipped.
        shouldStopChange = false
        isFocusable = true
        isEnabled = true
        isFocusableInTouchMode = true
        addTextChangedListener(BandCardWatcher())
    }

    inner class BandCardWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            format(s)
        }
    }


    private fun format(editable: Editable) {

        if (shouldStopChange) {
            shouldStopChange = false
            return
        }
        // Set before setText, whose watcher callback re-enters format, finds the flag, clears it
        // and returns.
        shouldStopChange = true

        var str = editable.toString()
        // 去除字符串中的空格
        val _s = str.trim { it <= ' ' }
        str = _s.replace(space.toRegex(), "")
        val len = str.length
        val sbf = StringBuilder()
        for (i in 0..len - 1) {
            sbf.append(str[i])
            // For example, "1234567890" becomes "1234 5678 90", and a full group such as "1234"
            // gets no trailing space.
            if ((i == 3 || i == 7 || i == 11 || i == 15) && i != len - 1) {
                sbf.append(space)
            }
        }
        val index = sbf.length
        setText(sbf.toString())
        setSelection(index)
        listener?.onCardNumberChanged(str)
    }

    interface HandleListener {
        fun onCardNumberChanged(cardNumber: String)
    }
}
