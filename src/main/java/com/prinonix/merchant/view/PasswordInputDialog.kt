package com.prinonix.merchant.view

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.prinonix.merchant.R
import kotlinx.android.synthetic.main.dialog_password_input.view.*

/**
 * Asks for the six-digit payment password for an amount, optionally with its service fee, and
 * hands the password to the listener once six digits are typed.
 */
class PasswordInputDialog(context: Context) : AbsCustomDialog(context) {

    interface PasswordListener {
        fun onInputComplete(password: String)
    }

    // With no listener, the finished input is ignored.
    private var listener: PasswordListener? = null
    private var money = ""
    private var fee = ""
    private var showFee = false

    fun setListener(listener: PasswordListener) {
        this.listener = listener
    }

    /**
     * May be called before or after show(); the texts are refreshed either way.
     */
    fun setData(money: String, fee: String, showFee: Boolean) {
        this.money = money
        this.fee = fee
        this.showFee = showFee
        bindData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must run before bindData, because bindData reads the stored custom view.
        val view = View.inflate(mContext, R.layout.dialog_password_input, null)
        setContentView(view)
        afterCreateDialog()
        view.iv_close.setOnClickListener { dismiss() }
        view.et_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val pwd = s?.toString() ?: ""
                // This fires each time the length reaches 6, so deleting a digit and retyping it
                // fires again.
                if (pwd.length == 6) listener?.onInputComplete(pwd)
            }
        })
        bindData()
    }

    private fun bindData() {
        // Before onCreate there is no view yet, so the values are only stored and shown by
        // onCreate.
        val view = customView ?: return
        view.tv_money.text = "¥ $money"
        view.tv_fee.apply {
            visibility = if (showFee) View.VISIBLE else View.GONE
            // The fee text is set even when hidden, so showing it later needs no rebind.
            text = "服务费 ¥ $fee"
        }
    }
}
