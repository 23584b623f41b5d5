/*
 * Lets a merchant either reset a forgotten password or change the current one, with the mode taken
 * from the "type" intent extra that initData stores in type. The verify-code button checks the
 * phone number, starts a 60-second countdown that locks the button, and requests an SMS code.
 * Submit checks the four fields and then calls either forgetPwd or updatePassword. On success the
 * stored credentials are overwritten with the new password. Forget mode then simply closes the
 * screen, while update mode logs out and opens EnterActivity. initView branches on type, so the
 * phone prefill and lock depend on initData having already stored the extra.
 */
package com.prinonix.merchant.mine

import android.content.Context
import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.UpdatePwdBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.login.EnterActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.session.MultiAccountManager
import com.prinonix.merchant.session.SessionManager
import com.prinonix.merchant.utils.showToast
import com.prinonix.merchant.utils.ToastUtil
import com.umeng.analytics.MobclickAgent
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.CountDownTimer
import com.raldaro.toolslib.CountDownTimer.CountDownListener
import com.raldaro.toolslib.ValidatorUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_change_pwd.*

/**
 * 修改密码
 */
class ChangePwdActivity : BaseActivity(), View.OnClickListener {

    //1 忘记密码;2 修改密码
    var type = TYPE_FORGET_PWD


    override fun getLayoutId(): Int {
        return R.layout.activity_change_pwd
    }

    override fun initView() {
        super.initView()
        btn_verify_code.setOnClickListener(this)
        submit.setOnClickListener(this)
        // In update mode the number comes from the stored account info and the field is disabled,
        // so the code and new password always target the logged-in account; a null busiPhoneZ
        // leaves the field empty.
        if (type != TYPE_FORGET_PWD) {
            et_mobile.setText(AccountManager().userInfoJson.busiPhoneZ ?: "")
            et_mobile.isEnabled = false
        }

        // show_pwd toggles masking on the first new-password field (checked shows plain text), and
        // the cursor is then put back at the end of the text.
        show_pwd.setOnCheckedChangeListener { buttonView, isChecked ->
            run{
                if(isChecked){
                    et_new_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                }else{
                    et_new_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                et_new_pwd.setSelection(et_new_pwd.getText().length)
            }
        }
        // Same toggle for the confirmation field, driven by show_new_pwd.
        show_new_pwd.setOnCheckedChangeListener { buttonView, isChecked ->
            run{
                if(isChecked){
                    et_new_pwd_again.transformationMethod = HideReturnsTransformationMethod.getInstance()
                }else{
                    et_new_pwd_again.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                et_new_pwd_again.setSelection(et_new_pwd_again.getText().length)
            }
        }


    }

    override fun getBarTitle(): String {
        return if (type == TYPE_FORGET_PWD) "忘记密码" else "修改密码"
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            // An empty or malformed number is rejected with a toast before either the countdown or
            // the SMS request starts.
            R.id.btn_verify_code -> {
                var mobile = et_mobile.text.toString().trim()
                if (mobile.isEmpty()) {
                    showToast(this, "您还未填写手机号码哦～")
                    return
                }
                if (!ValidatorUtil.isMobileNumber(mobile)) {
                    showToast(this, "您填写的手机号码不准确哦~")
                    return
                }
                setCountDown(mobile)
            }

            R.id.submit -> {
                doSubmit()
            }
        }
    }

    // The countdown and the SMS request start together, so the button locks even if sending later
    // fails. The countdown's Disposable is registered through addSubscribe.
    fun setCountDown(phoneNumber: String) {
        CountDownTimer().start(60, object : CountDownListener {
            override fun onSubscribe(disposable: Disposable) {
                this@ChangePwdActivity.addSubscribe(disposable)
            }

            override fun onStart() {
                // The button stays unclickable until onComplete, so taps during the 60 seconds
                // cannot request another code.
                btn_verify_code.setClickable(false)
            }

            override fun onTick(time: Int) {
                btn_verify_code.setText(time.toString() + "秒后重新获取")
            }

            override fun onComplete() {
                btn_verify_code.setText("获取验证码")
                btn_verify_code.setClickable(true)
            }
        })
        // Only success is handled here with a toast; failures go to BaseObserver's default
        // onError.
        ApiServices().merchantService.sendMsg(phoneNumber)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<Any>>() {
                    override fun onNext(bean: BaseBean<Any>) {
                        showToast(this@ChangePwdActivity, "发送成功")
                    }
                })
    }

    override fun initBar() {
        mTopBar = topbar_white
    }

    override fun initData() {
        super.initData()
        // If the extra is missing, the screen falls back to forget mode.
        type = intent.getIntExtra("type", TYPE_FORGET_PWD)
    }

    // Checks run in this order: any empty field, then a length of 6–19 for each new password, then
    // equality. For example, a 5-character or 20-character password is rejected, and a
    // 19-character one passes. The verification code is only checked for being non-empty.
    fun doSubmit() {
        val mobile = et_mobile.text.toString().trim()
        val verifyCode = et_verify_code.text.toString().trim()
        val newPwd = et_new_pwd.text.toString().trim()
        val newPwdAgain = et_new_pwd_again.text.toString().trim()

        if (mobile.isEmpty() || verifyCode.isEmpty() || newPwd.isEmpty() || newPwdAgain.isEmpty()) {
            ToastUtil.showToast("请输入完整信息")
            return
        }

        if (newPwd.length < 6 || newPwd.length > 19) {
            ToastUtil.showToast("新密码长度应为6-19位")
            return
        }

        if (newPwdAgain.length < 6 || newPwdAgain.length > 19) {
            ToastUtil.showToast("新密码长度应为6-19位")
            return
        }

        if (newPwd != newPwdAgain) {
            ToastUtil.showToast("两次新密码不一致")
            return
        }
        updatePwd(mobile, newPwd, verifyCode)
    }

    // Both endpoints take the same UpdatePwdBody; type only decides which service call receives
    // it.
    fun updatePwd(mobile: String, newPwd: String, verifyCode: String) {
        loadingDialog.show()
        val body = UpdatePwdBody()
        body.busiPhone = mobile
        body.newPassword = newPwd
        body.verificationcode = verifyCode

        val observer = if (type == TYPE_FORGET_PWD)
            ApiServices().merchantService.forgetPwd(body)
        else
            ApiServices().merchantService.updatePassword(body)

        observer.compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<Any>>() {
                    override fun onNext(bean: BaseBean<Any>) {
                        loadingDialog.hide()
                        // Updates the saved login and every multi-account entry for this number,
                        // so later automatic logins use the new password.
                        AccountManager().saveLoginInfo(mobile, newPwd)
                        MultiAccountManager().updatePwdToUsers(mobile, newPwd)
                        ToastUtil.showToast("修改密码成功，请重新登录")
                        // Forget mode just closes this screen, while update mode also ends the
                        // current session.
                        if (type == TYPE_FORGET_PWD) {
                            finish()
                        } else {
                            doLogout()
                        }
                    }

                    // The dialog is hidden before delegating, otherwise it would stay on screen
                    // after a failed request.
                    override fun onError(t: Throwable) {
                        loadingDialog.hide()
                        super.onError(t)
                    }
                })
    }

    // Whether the logout request succeeds or fails, stored login info and the session are cleared
    // and EnterActivity is opened. Only success also signs off the analytics profile. This
    // activity itself is not finished here.
    private fun doLogout() {
        AccountManager().doLogout(object : BaseObserver<BaseBean<Any>>() {
            override fun onNext(t: BaseBean<Any>) {
                MobclickAgent.onProfileSignOff()
                AccountManager().removeAllLoginInfo()
                SessionManager.getInstance().clear()
                startActivity(Intent(this@ChangePwdActivity, EnterActivity::class.java))
            }

            override fun onError(e: Throwable) {
                AccountManager().removeAllLoginInfo()
                SessionManager.getInstance().clear()
                startActivity(Intent(this@ChangePwdActivity, EnterActivity::class.java))
            }
        })
    }

    companion object {

        /**
         * Values for the "type" extra. Any value other than TYPE_FORGET_PWD is handled as update
         * mode.
         */
        const val TYPE_FORGET_PWD = 1
        const val TYPE_UPDATE_PWD = 2

        /**
         * 忘记密码
         */
        fun startForgetPwd(context: Context?) {
            // A null context means nothing is launched.
            context?.let {
                val intent = Intent(context, ChangePwdActivity::class.java)
                intent.putExtra("type", TYPE_FORGET_PWD)
                context.startActivity(intent)
            }
        }

        /**
         * 修改密码
         */
        fun startUpdatePwd(context: Context?) {
            context?.let {
                val intent = Intent(context, ChangePwdActivity::class.java)
                intent.putExtra("type", TYPE_UPDATE_PWD)
                context.startActivity(intent)
            }
        }
    }
}
