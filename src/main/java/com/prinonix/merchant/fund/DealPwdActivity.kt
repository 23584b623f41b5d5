/*
 * Screen for setting or changing a transaction password. initView reads the "tag" and "backCode"
 * extras into type and backCode, shapes the form from type and wires the visibility toggles, the
 * code button and submit. Submit checks the input and hands it to dealPsw, which encrypts the
 * password and calls either the set or the update endpoint. On success it may broadcast, may set a
 * result for the caller, and then finishes. The start helper picks startActivityForResult or
 * startActivity from backCode.
 */
package com.prinonix.merchant.fund

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.LocalBroadcastManager
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.TransactionPwdModel
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.utils.AppHelper
import com.prinonix.merchant.utils.ClickGuard
import com.prinonix.merchant.utils.showToast
import com.prinonix.merchant.session.AccountManager
import com.qmuiteam.qmui.widget.QMUITopBar
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.toolslib.CountDownTimer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_deal_pwd.*

class DealPwdActivity : BaseActivity() {

    // Launch mode from the "tag" extra: 0 shows the initial-set form, any other value shows the
    // change form; in dealPsw only 1 selects the update endpoint, so other non-zero values still
    // call the set endpoint.
    var type = 0
    // Caller code from the "backCode" extra; 102 and 103 pick the result intent in dealPsw, and
    // values above 99 also become the request code in start.
    var backCode = 99

    override fun getLayoutId(): Int {
        return R.layout.activity_deal_pwd

    }

    override fun getBarTitle(): String {
        // Both branches return an empty string, so the title is empty whatever the tag is.
        return when (this.intent?.getIntExtra("tag", 0) ?: 0) {
            0 -> ""
            else -> ""
        }
    }

    override fun initBar() {
        // title bar
        val topBar: QMUITopBar = this.topbar_white
        // Hands the white top bar from the layout to mTopBar.
        this.mTopBar = topBar
    }

    override fun initView() {
        super.initView()
        // 获取intent参数
        // 获取跳转进来的标记
        this.type = this.intent.getIntExtra("tag", 0)
        // Falls back to 99 when the extra is absent, which means no result is set on success.
        this.backCode = this.intent.getIntExtra("backCode", 99)
        when (this.type) {
            0 -> {
                // 设置初始交易密码
                this.phone.visibility = View.GONE
                // With the verify row hidden, submit also skips the code-length check for type 0.
                this.verify.visibility = View.GONE
            }
            else -> {
                // 修改交易密码
                this.et_mobile.setText(AccountManager().userPhone)
                // The field is filled and locked, but sendMsg and dealPsw read the phone from
                // AccountManager, not from this field.
                this.et_mobile.isEnabled = false
            }
        }
        // 明文
        this.show_pwd.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // 显示为明文
                this.et_new_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                // 显示为暗文
                this.et_new_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // 光标移到末尾
            this.et_new_pwd.setSelection(this.et_new_pwd.text.length)
        }
        this.show_new_pwd.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // 显示为明文
                this.et_new_pwd_again.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                // 显示为暗文
                this.et_new_pwd_again.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            // 光标移到末尾
            this.et_new_pwd_again.setSelection(this.et_new_pwd_again.text.length)
        }


        // 获取验证码
        this.btn_verify_code.setOnClickListener {
            // The button is also disabled for the length of the countdown that getCode starts.
            if (ClickGuard.canClick()) {
                this.getCode()
            }
        }

        this.submit.setOnClickListener {
            // Both entries are trimmed, so " 123456 " passes the six-character check as "123456".
            val pwdNew = this.et_new_pwd.text.trim().toString()
            val pwdNewCfm = this.et_new_pwd_again.text.trim().toString()
            // Both branches give the trimmed code text, so verify is simply that text, possibly
            // empty.
            val verify: String = if (this.et_verify_code.text.trim().toString().isEmpty()) {
                ""
            } else {
                this.et_verify_code.text.trim().toString()
            }

            // Checks run in order: mismatch first, then length must be exactly 6, then for
            // non-zero type the code must have at least 4 characters.
            if (pwdNew != pwdNewCfm) {
                showToast(this, "")
            } else if (pwdNewCfm.length != 6) {
                showToast(this, "")
            } else if (this.type != 0 && verify.length < 4) {
                showToast(this, "")
            } else {
                // The confirmed password is passed as both entTransactionPwd and transactionPwd,
                // and dealPsw encrypts each one.
                this.dealPsw(
                    AccountManager().userPhone,
                    pwdNewCfm,
                    AccountManager().userId,
                    pwdNewCfm,
                    verify
                )
            }
        }
    }

    // Starts a 60-step countdown; the SMS request is sent from onStart, so each accepted tap sends
    // one request and locks the button until onComplete.
    fun getCode() {
        // 倒计时
        val timer = CountDownTimer()
        timer.start(60, object : CountDownTimer.CountDownListener {
            override fun onTick(i: Int) {
                // Shows the remaining count on the button in place of its label.
                btn_verify_code.text = i.toString()
            }

            override fun onStart() {
                btn_verify_code.isEnabled = false
                btn_verify_code.isClickable = false
                btn_verify_code.setTextColor(Color.parseColor(""))
                // 发送验证码
                sendMsg(AccountManager().userPhone)
            }

            override fun onComplete() {
                btn_verify_code.isEnabled = true
                btn_verify_code.isClickable = true
                btn_verify_code.text = ""
                btn_verify_code.setTextColor(Color.parseColor(""))
            }

            override fun onSubscribe(d: Disposable) {
            }
        })
    }

    // An empty phone shows a toast and returns before any request is made.
    fun sendMsg(phone: String) {
        if (phone.isEmpty()) {
            showToast(this, "")
            return
        }
        ApiServices().merchantService.sendMsg(phone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseBean<Any>>() {
                override fun onNext(bean: BaseBean<Any>) {
                    // Code 200 counts as sent; otherwise the server message is shown only when it
                    // is not empty, so a failure with an empty msg is silent.
                    if (200 == bean.code) {
                        showToast(this@DealPwdActivity, "")
                    } else if (bean.msg.isNotEmpty()) {
                        showToast(this@DealPwdActivity, bean.msg)
                    }
                }
            })
    }

    // Shows the loading dialog, which onNext and onError each hide, so it closes on both success
    // and failure.
    fun dealPsw(phone: String, entTransactionPwd: String, shopsId: String, transactionPwd: String, verificationcode: String) {
        loadingDialog.show()
        val body = TransactionPwdModel(phone, AppHelper.encrypt(entTransactionPwd), shopsId, AppHelper.encrypt(transactionPwd), verificationcode)
        // type 0 and any value other than 1 go to setTransactionPwd; only 1 goes to
        // updateTransactionPwd.
        val apiBody = when (this.type) {
            0 -> ApiServices().merchantService.setTransactionPwd(body)
            1 -> ApiServices().merchantService.updateTransactionPwd(body)
            else -> ApiServices().merchantService.setTransactionPwd(body)
        }

        apiBody.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseBean<Any>>() {
                override fun onNext(bean: BaseBean<Any>) {
                    // Hidden before the code check so the dialog closes whether or not the server
                    // accepts the change.
                    this@DealPwdActivity.loadingDialog.hide()
                    if (200 == bean.code) {
                        if (0 == this@DealPwdActivity.type) {
                            showToast(this@DealPwdActivity, "")
                            // 发送广播
                            val intent = Intent()
                            // Sent only after an initial set (type 0), through
                            // LocalBroadcastManager, so only receivers registered there in this
                            // process get it.
                            intent.action = "actPswSetSuccess"
                            LocalBroadcastManager.getInstance(this@DealPwdActivity).sendBroadcast(intent)
                        } else {
                            showToast(this@DealPwdActivity, "")
                        }
                        // backCode 102 or 103 sets result code 200 with an intent aimed at
                        // PayActivity or TixianActivity; any other backCode finishes with no
                        // result set.
                        if (102 == this@DealPwdActivity.backCode) {
                            val itent = Intent(this@DealPwdActivity, PayActivity::class.java)
                            this@DealPwdActivity.setResult(200, itent)
                        } else if (103 == this@DealPwdActivity.backCode) {
                            val itent = Intent(this@DealPwdActivity, TixianActivity::class.java)
                            this@DealPwdActivity.setResult(200, itent)
                        }
                        this@DealPwdActivity.finish()
                    } else if (bean.msg.isNotEmpty()) {
                        showToast(this@DealPwdActivity, bean.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    this@DealPwdActivity.loadingDialog.hide()
                    // After hiding the dialog, error handling is left to BaseObserver.
                    super.onError(e)
                }
            })
    }

    companion object {

        /**
         * 启动方法
         *
         * @param activity 启动的activity
         */
        fun start(activity: Activity?, tag: Int = 0, backCode: Int = 99) {
            // Above 99 the screen opens for a result with backCode as the request code, so the
            // 102/103 results reach the caller; the default 99 uses a plain start, and a null
            // activity does nothing.
            if (backCode > 99) {
                if (activity != null) {
                    val intent = Intent(activity, DealPwdActivity::class.java)
                    intent.putExtra("tag", tag)
                    intent.putExtra("backCode", backCode)
                    activity.startActivityForResult(intent, backCode)
                }
            } else {
                if (activity != null) {
                    val intent = Intent(activity, DealPwdActivity::class.java)
                    intent.putExtra("tag", tag)
                    intent.putExtra("backCode", backCode)
                    activity.startActivity(intent)
                }
            }
        }

    }
}
