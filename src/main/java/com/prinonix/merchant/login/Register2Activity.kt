/*
 * Drives the second registration step, where the user enters phone, verification code, user name
 * and password. Sending a code first checks the phone with the server, then asks the presenter to
 * send the code and starts a 60-second resend countdown. Registering checks the input locally and
 * checks the name with the presenter, then registers. RegisterResultMapper then stores the token
 * and fetches user info, and the screen moves on to the main screen, with shop verification above
 * it if chosen.
 */
package com.prinonix.merchant.login

import android.content.Context
import android.content.Intent
import android.view.View
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.CheckPhone
import com.prinonix.merchant.api.body.UserCenter
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.index.MainActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.session.SessionManager
import com.prinonix.merchant.utils.ClickGuard
import com.prinonix.merchant.utils.isPhoneNumber
import com.prinonix.merchant.utils.showToast
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.verify.VerifyShopInfoActivity
import com.prinonix.merchant.web.WebActivity
import com.vdurmont.emoji.EmojiParser
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.ApiException
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.CountDownTimer
import com.raldaro.toolslib.PrefsUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_register_2.*

class Register2Activity : BaseActivity(), View.OnClickListener, RegisterContract.V {

  // Created on first use, so the presenter is built only when a click or a registration needs it.
  val presenter by lazy { RegisterPresenter(this) }
  // Validates the trimmed phone, then asks the server to check it. The code is sent and the
  // countdown started only after that check succeeds, so a rejected number shows the observer's
  // error and leaves the resend button usable.
  private fun doSendVcode() {
    val phone = et_mobile_phone.text.toString().trim()
    if (phone.isEmpty()) {
      ToastUtil.showToast("请输入手机号")
      return
    }
    if (!isPhoneNumber(phone)) {
      ToastUtil.showToast("请输入正确的手机号码")
      return
    }
    loadingDialog.show()
    ApiServices().merchantService.checkPhone(CheckPhone(phone))
        .compose(ResponseTransformer())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : BaseObserver<BaseBean<Any>>() {

          override fun onNext(t: BaseBean<Any>) {
            loadingDialog.hide()
            presenter.sendCode(phone)
            setCountDown()
          }

          override fun onError(throwable: Throwable) {
            loadingDialog.hide()
            super.onError(throwable)
          }
        })
  }

  private fun setCountDown() {
    // Counts down from 60. The button is unclickable from onStart until onComplete restores its
    // label, and each tick shows the remaining seconds.
    CountDownTimer().start(60, object : CountDownTimer.CountDownListener {
      override fun onStart() {
        tv_verify_code.isClickable = false
      }

      override fun onComplete() {
        tv_verify_code.text = "获取验证码"
        tv_verify_code.isClickable = true
      }

      override fun onSubscribe(d: Disposable) {
        // The timer subscription is passed to the base activity's addSubscribe instead of being
        // kept here.
        addSubscribe(d)
      }

      override fun onTick(seconds: Int) {
        tv_verify_code.text = "${seconds}秒后重新获取"
      }
    })
  }


  override fun initView() {
    super.initView()
    tv_verify_code.setOnClickListener(this)
    btn_main.setOnClickListener(this)
    btn_next.setOnClickListener(this)
    into_agreement.setOnClickListener(this)
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      // Unlike the register buttons, this goes through no ClickGuard check; during the countdown
      // the view is made unclickable instead.
      R.id.tv_verify_code -> {
        doSendVcode()
      }
      // Both buttons register the same way; btn_main then opens only the main screen, while
      // btn_next also opens shop verification.
      R.id.btn_main -> {
        if (ClickGuard.canClick()) {
          registerWrapper(false)
        }
      }
      R.id.btn_next -> {
        if (ClickGuard.canClick()) {
          registerWrapper(true)
        }
      }
      R.id.into_agreement -> {
        WebActivity.start(
            this,
            "http://privacy-policy.example/",
            "示例商城隐私政策", null)
      }
    }
  }

  override fun initBar() {
    mTopBar = topbar_white
  }

  override fun initData() {
    super.initData()
  }


  // Chains registration, RegisterResultMapper and the user-center request into one stream, so
  // onNext runs only when all of them succeed. The mapper writes user_id to USER_INFO before this
  // code reads it.
  fun register(toNext: Boolean, phone: String, userName: String, pwd: String, verifyCode: String, shopsType: String) {
    presenter
        .register(phone, userName, pwd, verifyCode, shopsType)
        .flatMap(
          RegisterResultMapper(
            phone,
            pwd
          )
        )
        .compose(ResponseTransformer())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : BaseObserver<BaseBean<UserCenter>>() {
          override fun onNext(t: BaseBean<UserCenter>) {
            loadingDialog.hide()
            AccountManager().saveUserInfo(t.data)

            val userId = PrefsUtil.getInstance("USER_INFO").getString("user_id")
            if (!toNext)
              MainActivity.start(this@Register2Activity)
            else {
              // Clears the session, then starts MainActivity with NEW_TASK|CLEAR_TASK as the
              // bottom of a fresh task and VerifyShopInfoActivity above it, so backing out of
              // verification lands on the main screen rather than on registration.
              SessionManager.getInstance().clear()
              val intent = Intent(this@Register2Activity, MainActivity::class.java)
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
              val intent1 = Intent(this@Register2Activity, VerifyShopInfoActivity::class.java)
              intent1.putExtra("mobile", phone)
              intent1.putExtra("shops_id", userId)
              startActivities(arrayOf(intent, intent1))
            }
          }

          override fun onError(e: Throwable) {
            // RegisterApiException comes only from RegisterResultMapper when the server rejects
            // registration; in that case, or when registration failed before the mapper stored a
            // token, the pressed button is re-enabled and the user stays on this screen.
            if (e is RegisterApiException || !AccountManager().isLogin) {
              if (toNext) {
                btn_next.isClickable = true
                btn_next.isEnabled = true
              } else {
                btn_main.isClickable = true
                btn_main.isEnabled = true
              }
              loadingDialog.hide()
              super.onError(e)
            } else {
              // Registration succeeded and only the user-info request failed: continue to the
              // next screen
              val userId = PrefsUtil.getInstance("USER_INFO").getString("user_id")
              loadingDialog.hide()
              if (!toNext)
                MainActivity.start(this@Register2Activity)
              else {
                SessionManager.getInstance().clear()
                val intent = Intent(this@Register2Activity, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                val intent1 = Intent(this@Register2Activity, VerifyShopInfoActivity::class.java)
                intent1.putExtra("mobile", phone)
                intent1.putExtra("shops_id", userId)
                startActivities(arrayOf(intent, intent1))
              }
            }
          }
        })
  }

  fun registerWrapper(toNext: Boolean) {
    // Runs local checks in this order: agreement, empty name, emoji in name, empty password, empty
    // code, password length. The first failure shows its toast and stops.
    if (!agree.isChecked) {
      ToastUtil.showToast("请同意《示例商城隐私政策》")
      return
    }
    // The loading dialog is shown before validation, so every early return after this must hide it
    // again.
    loadingDialog.show()
    val phone = et_mobile_phone.text.toString().trim()
    val name = et_user_name.text.toString().trim()
    val pwd = et_pwd.text.toString().trim()
    val vcode = et_verify_code.text.toString().trim()
    if (name.isEmpty()) {
      ToastUtil.showToast("用户名不能为空")
      loadingDialog.hide()
      return
    }
    if (EmojiParser.extractEmojis(name).size > 0) {
      ToastUtil.showToast("用户名不支持输入表情符号")
      loadingDialog.hide()
      return
    }
    if (pwd.isEmpty()) {
      ToastUtil.showToast("密码不能为空")
      loadingDialog.hide()
      return
    }
    if (vcode.isEmpty()) {
      ToastUtil.showToast("验证码不能为空")
      loadingDialog.hide()
      return
    }
    // Length is checked after trimming and must be 6 to 19, so a 5-character password is rejected,
    // a 19-character one accepted and a 20-character one rejected.
    if (pwd.length < 6 || pwd.length > 19) {
      ToastUtil.showToast("密码长度应为6-19位")
      loadingDialog.hide()
      return
    }
    // Only the pressed button is disabled until registration finishes or fails, which blocks a
    // second request from that button. Each failure path re-enables it.
    if (toNext) {
      btn_next.isClickable = false
      btn_next.isEnabled = false
    } else {
      btn_main.isClickable = false
      btn_main.isEnabled = false
    }
    presenter.checkName(name)
        .subscribe(object : BaseObserver<BaseBean<Any>>() {

          override fun onNext(t: BaseBean<Any>) {
            // shops_type is only set by startWithShopsType; when the screen is opened with
            // startWithPhone this extra is null and an empty type is sent.
            val shopType = intent.getStringExtra("shops_type") ?: ""
            register(toNext, phone, name, pwd, vcode, shopType)
          }

          // A rejected or failed name check re-enables the button and leaves the error display to
          // BaseObserver.
          override fun onError(throwable: Throwable) {
            if (toNext) {
              btn_next.isClickable = true
              btn_next.isEnabled = true
            } else {
              btn_main.isClickable = true
              btn_main.isEnabled = true
            }
            loadingDialog.hide()
            super.onError(throwable)
          }
        })
  }

  override fun showMessage(msg: String) {
    // An empty message shows no toast.
    if (msg.isNotEmpty())
      showToast(this, msg)
  }

  override fun getBarTitle(): String = "设置用户名和密码"

  override fun getLayoutId(): Int = R.layout.activity_register_2


  // A distinct subclass lets register's onError tell a server rejection of the registration apart
  // from other failures.
  class RegisterApiException(code: Int, message: String) : ApiException(code, message)

  companion object {

    /**
     * A null context starts nothing.
     */
    fun startWithPhone(context: Context?, phone: String) {
      context?.apply {
        val intent = Intent(this, Register2Activity::class.java)
        intent.putExtra("mobile_phone", phone)
        startActivity(intent)
      }
    }

    fun startWithShopsType(context: Context?, shopType: String) {
      context?.apply {
        val intent = Intent(this, Register2Activity::class.java)
        intent.putExtra("shops_type", shopType)
        startActivity(intent)
      }
    }
  }
}
