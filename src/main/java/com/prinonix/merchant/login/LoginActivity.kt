/*
 * Runs the merchant sign-in screen. It prefills the phone and password fields from the
 * "LOGIN_INFO" preferences, shows or hides clear buttons as the user types, and checks the input
 * before calling AccountManager().doLogin. On code 200 it saves the user and login info, then
 * fetches the account's multi-user info, stores the first entry through MultiAccountManager and
 * opens MainActivity. The single loginDialog is shown once the checks pass and hidden on each
 * success, failure and error branch of both requests.
 */
package com.prinonix.merchant.login

import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.prinonix.merchant.BuildConfig
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.MultiUserInfoResultBody
import com.prinonix.merchant.api.body.UserCenter
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.index.MainActivity
import com.prinonix.merchant.mine.ChangePwdActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.session.MultiAccountManager
import com.prinonix.merchant.test.TestActivity
import com.prinonix.merchant.utils.showToast
import com.prinonix.merchant.utils.ToastUtil
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.SchedulerTransformer
import com.raldaro.toolslib.PrefsUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * 用户名
     */
    lateinit var loginName: String

    /**
     * 密码
     */
    lateinit var pwd: String

    // Shows the phone clear button while the field has text and sets it to GONE when the field is
    // empty. The visibility checks skip setting a value that is already in place. Being lazy, the
    // watcher is built on its first use in initView.
    val phontTextWacher by lazy {
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (et_phone.text.isNotEmpty()) {
                    if (clean_phone.visibility != View.VISIBLE) clean_phone.visibility = View.VISIBLE
                } else {
                    if (clean_phone.visibility != View.GONE) clean_phone.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }
    }

    // Works like the phone watcher, except that an empty password sets its clear button to
    // INVISIBLE rather than GONE, so the button keeps its layout space.
    val pwdTextWacher by lazy {
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (et_pwd.text.isNotEmpty()) {
                    if (clean_pwd.visibility != View.VISIBLE) clean_pwd.visibility =
                        View.VISIBLE
                } else {
                    if (clean_pwd.visibility != View.INVISIBLE) clean_pwd.visibility =
                        View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }
    }

    // This dialog is shared by doLogin and loadShopsDetailInfo. It is hidden rather than dismissed
    // after each attempt, so a later login can show it again; onDestroy dismisses it.
    val loginDialog by lazy {
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("登录中")
            .create()
    }

    // Called only from doLogin's code-200 branch. It requests multi-user info for
    // AccountManager().accountNo on an IO thread and handles the reply on the main thread.
    private fun loadShopsDetailInfo() {
        ApiServices().merchantService.getMultiUserInfo(AccountManager().accountNo)
            .compose(SchedulerTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseListBean<MultiUserInfoResultBody>>() {
                override fun onNext(bean: BaseListBean<MultiUserInfoResultBody>) {
                // Only the first list entry is stored. A null or empty list skips the save but
                // still hides the dialog and opens MainActivity. A null busiName or shopsPortrait
                // is stored as "". The credentials are read again from the fields at this point.
                bean.data?.let {
                    if(it.isNotEmpty()){
                        val data = it[0]
                        MultiAccountManager().saveUserToUsers(AccountManager().accountNo,
                            et_phone.text.toString().trim(),et_pwd.text.toString().trim(),data.busiName?:"",
                            data.shopsPortrait?:"")
                    }
                }
                loginDialog.hide()

                MainActivity.start(this@LoginActivity)
                }
                override fun onError(e: Throwable) {
                    loginDialog.hide()
                    super.onError(e)
                }
            })
    }

    // Checks run in order, and the first failure shows a toast and returns before the dialog
    // appears. Both values are trimmed first, so "  abc12  " counts as 5 characters and fails the
    // 6..19 range. A 19-character password passes, while a 20-character one fails.
    private fun doLogin() {
        val inputName = et_phone.text.toString().trim()
        // This local pwd shadows the pwd field, so the callbacks below save and use the typed
        // value.
        val pwd = et_pwd.text.toString().trim()
        when {
            inputName.isEmpty() -> {
                ToastUtil.showToast("请输入用户名或手机号")
                return
            }
            pwd.isEmpty() -> {
                ToastUtil.showToast("请输入密码")
                return
            }
            pwd.length !in 6..19 -> {
                ToastUtil.showToast("密码长度应为6-19位")
                return
            }
        }

        loginDialog.show()
        AccountManager().doLogin(inputName, pwd, object : BaseObserver<BaseBean<UserCenter>>() {
            override fun onNext(bean: BaseBean<UserCenter>) {
                // For any code other than 200, the dialog is hidden and the server's msg is shown
                // only when it is non-empty.
                if (200 == bean.code) {
                    AccountManager().saveUserInfo(bean.data)
                    AccountManager().saveLoginInfo(inputName, pwd)
                    loadShopsDetailInfo()
                } else {
                    loginDialog.hide()
                    val nonNullMsg = bean.msg
                    if (!nonNullMsg.isNullOrEmpty()) {
                        showToast(this@LoginActivity, nonNullMsg)
                    }
                }
            }
            override fun onError(e: Throwable) {
                loginDialog.hide()
                super.onError(e)
            }
        })
    }

    override fun getBarTitle(): String {
        return "登录"
    }

    override fun initBar() {
        mTopBar = topbar_white
        // The "测试辅助" button, which opens TestActivity, is added for every build flavor except
        // "mproduct".
        if (BuildConfig.FLAVOR != "mproduct") {
            val rightTextButton = mTopBar?.addRightTextButton("测试辅助", QMUIViewHelper.generateViewId())
            rightTextButton?.setTextColor(Color.parseColor("#99666666"))
            rightTextButton?.setTextSize(14f)
            rightTextButton?.setOnClickListener {
                val intent = Intent(this, TestActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        super.initView()
        clean_phone.setOnClickListener(this)
        clean_pwd.setOnClickListener(this)
        btn_login.setOnClickListener(this)
        tv_forget_pwd.setOnClickListener(this)
        tv_reg.setOnClickListener(this)

        // Both saved values are assigned to the lateinit fields here. The cursor is then put at
        // the end of each prefilled field.
        loginName =
            PrefsUtil.getInstance("LOGIN_INFO").getString("user_login_name")
        pwd = PrefsUtil.getInstance("LOGIN_INFO").getString("user_password")
        et_phone.setText(loginName)
        et_phone.setSelection(loginName.length)
        et_pwd.setText(pwd)
        et_pwd.setSelection(pwd.length)

        // The watchers are attached after the prefill, so the setText calls above do not change
        // the clear buttons; they keep their layout visibility until the user's first edit.
        et_phone.addTextChangedListener(phontTextWacher)
        et_pwd.addTextChangedListener(pwdTextWacher)
        show_pwd.setOnCheckedChangeListener { _, isChecked ->
            //如果选中，显示密码
            if (isChecked) {
                et_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                et_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // After swapping between plain and masked text, the cursor is moved back to the end of
            // the password.
            et_pwd.setSelection(et_pwd.text.length)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.clean_phone -> {
                // Clearing the text fires the phone watcher, which then hides this button.
                et_phone.setText("")
            }
            R.id.clean_pwd -> {
                // Clearing the text fires the password watcher, which then makes this button
                // INVISIBLE.
                et_pwd.setText("")
            }
            R.id.btn_login -> {
                doLogin()
            }
            R.id.tv_forget_pwd -> {
                ChangePwdActivity.startForgetPwd(this)
            }
            R.id.tv_reg -> {
                startActivity(Intent(this@LoginActivity, SelectShopsTypeActivity::class.java))
            }
            else -> {
            }
        }
    }

    // The dialog is dismissed before super.onDestroy so it does not outlive the activity's window.
    override fun onDestroy() {
        if (loginDialog != null) {
            loginDialog.dismiss()
        }
        super.onDestroy()
    }
}
