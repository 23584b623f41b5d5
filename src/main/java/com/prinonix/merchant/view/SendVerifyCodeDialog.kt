package com.prinonix.merchant.view

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.prinonix.merchant.R
import kotlinx.android.synthetic.main.dialog_send_verify_code.view.*

/**
 * Asks for the SMS code sent to phone. The first show() asks the listener to send the code (its callers
 * only accept a code after that send); resending is allowed once the 60 s countdown has run out.
 */
class SendVerifyCodeDialog(private val phone: String, context: Context) : AbsCustomDialog(context) {

    interface Listener {
        fun onVerifyCodeSubmit(code: String?)
        fun onResend()
    }

    private var listener: Listener? = null
    private var timer: CountDownTimer? = null
    private var sent = false

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = View.inflate(mContext, R.layout.dialog_send_verify_code, null)
        setContentView(view)
        afterCreateDialog()
        view.tv_phone.text = "验证码已发送至 ${maskPhone(phone)}"
        view.iv_close.setOnClickListener { dismiss() }
        view.tv_resend.setOnClickListener {
            startCountDown()
            listener?.onResend()
        }
        view.btn_submit.setOnClickListener {
            listener?.onVerifyCodeSubmit(view.et_code.text?.toString()?.trim())
        }
    }

    override fun show() {
        // super.show() comes first because the dialog's onCreate runs on its first show, and
        // startCountDown needs the inflated view.
        super.show()
        startCountDown()
        // Only the first show asks for a code; later shows restart the countdown without sending.
        // Set the listener before showing, or that first send is lost.
        if (!sent) {
            sent = true
            listener?.onResend()
        }
    }

    override fun dismiss() {
        // Stops the timer so it no longer ticks or re-enables resend once closed.
        timer?.cancel()
        super.dismiss()
    }

    private fun startCountDown() {
        // Returns without a countdown while there is no custom view.
        val resend = customView?.tv_resend ?: return
        timer?.cancel()
        resend.isEnabled = false
        timer = object : CountDownTimer(60_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up so the label starts at 60s: 59_400 ms left shows 60s, not 59s.
                resend.text = "${(millisUntilFinished + 999) / 1000}s后重新发送"
            }

            override fun onFinish() {
                resend.isEnabled = true
                resend.text = "重新发送"
            }
        }.start()
    }

    /**
     * 13812345678 is shown as 138****5678; shorter numbers are shown as they are.
     */
    private fun maskPhone(phone: String) =
            if (phone.length == 11) phone.substring(0, 3) + "****" + phone.substring(7) else phone
}
