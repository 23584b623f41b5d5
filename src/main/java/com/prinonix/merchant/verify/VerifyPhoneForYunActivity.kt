/*
 * Confirms the account's phone by SMS code, then sends the user to the security-deposit charge
 * screen. The code button asks the server to send an SMS. Only after that succeeds does it start a
 * 60-second countdown that blocks the button. Submitting sends the phone and code.
 * ResponseCodeChecker turns a non-200 reply into an error, or else chains a user-centre fetch,
 * whose result is saved before this screen is replaced.
 */
package com.prinonix.merchant.verify

import android.content.Intent
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.UserCenter
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.fund.ChargeSecurityDepositActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.ToastUtil
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.ApiException
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.CountDownTimer
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_verify_phone_for_yun.*

class VerifyPhoneForYunActivity : BaseActivity() {

  // Created in initView, before any click can reach setCountDown.
  lateinit var cd: CountDownTimer

  private fun doSubmit() {
    // A blank or whitespace-only code is rejected before any request or dialog.
    if (et_verify_code.text.toString().trim().isEmpty()) {
      ToastUtil.showToast("请输入验证码")
      return
    }

    loadingDialog.show()
    ApiServices().merchantService.verifyPhoneForYun(AccountManager().userPhone,
        et_verify_code.text.toString().trim())
        .flatMap(ResponseCodeChecker())
        .compose(ResponseTransformer())
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : BaseObserver<BaseBean<UserCenter>>() {
          override fun onNext(bean: BaseBean<UserCenter>) {
            AccountManager().saveUserInfo(bean.data)
            loadingDialog.hide()
            startActivity(Intent(this@VerifyPhoneForYunActivity, ChargeSecurityDepositActivity::class.java))
            // finish removes this screen, so Back from the deposit screen does not return here.
            finish()
          }

          override fun onError(e: Throwable) {
            loadingDialog.hide()
            super.onError(e)
          }
        })
  }

  private fun setCountDown() {
    // Counts 60 ticks, showing for example "59秒后重新获取", and onComplete restores the label and
    // clickability.
    cd.start(60, object : CountDownTimer.CountDownListener {
      override fun onComplete() {
        btn_verify_code.setText("获取验证码")
        btn_verify_code.isClickable = true
      }

      override fun onStart() {
        btn_verify_code.isClickable = false
      }

      override fun onSubscribe(d: Disposable) {
        // The timer's disposable is passed to addSubscribe together with the activity's other
        // subscriptions.
        addSubscribe(d)
      }

      override fun onTick(time: Int) {
        btn_verify_code.setText(time.toString() + "秒后重新获取")
      }
    })
  }

  override fun initView() {
    super.initView()
    cd = CountDownTimer()
    val phone = AccountManager().userPhone

    // A phone of 11 digits such as 12345678901 shows as 123****8901. A number shorter than 4
    // characters, or a null one, throws, and the caught exception leaves the layout's default tip
    // text.
    try {
      tv_phone_tip.text = StringBuilder().let {
        it.append("请输入")
        it.append(phone.substring(0, 3)).append("****")
        it.append(phone.substring(phone.length - 4, phone.length))
        it.append("收到的短信验证码").toString()
      }
    } catch (e: Exception) {
    }
    //获取验证码
    btn_verify_code.setOnClickListener {
      ApiServices().merchantService.sendBusinessAuthMsg(AccountManager().userPhone)
          .compose(ResponseTransformer<BaseBean<Any>>())
          .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(object : BaseObserver<BaseBean<Any>>() {
            override fun onNext(bean: BaseBean<Any>) {
              setCountDown()
            }

            override fun onError(e: Throwable) {
              // A failed send cancels any running countdown and returns the button to its
              // clickable start state.
              cd.cancel()
              btn_verify_code.isClickable = true
              btn_verify_code.setText("获取验证码")
              super.onError(e)
            }
          })
    }
    //提交
    submit.setOnClickListener {
      doSubmit()
    }
  }

  override fun initBar() {
    mTopBar = topbar_white
  }

  override fun getBarTitle(): String {
    return "验证身份"
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_verify_phone_for_yun
  }

  inner class ResponseCodeChecker : Function<BaseBean<Any>, ObservableSource<BaseBean<UserCenter>>> {

    override fun apply(t: BaseBean<Any>): ObservableSource<BaseBean<UserCenter>> {
      // Throwing inside the flatMap function ends the chain in onError, which hides the dialog
      // before BaseObserver handles the ApiException.
      if (t.code != 200) {
        throw ApiException(t.code, t.errorStr)
      }
      // On code 200 the verify body is dropped and the user-centre response becomes the stream's
      // value.
      return ApiServices().merchantService.getUserCenter()
    }
  }
}
