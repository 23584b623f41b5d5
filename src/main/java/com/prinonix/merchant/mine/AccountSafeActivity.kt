/*
 * Account and security screen that wires its rows to changing the login password, setting or
 * changing the deal password, switching account and a cancellation tip, and shows the user's name
 * and phone from the info stored in AccountManager. Switching account lists the users kept by
 * MultiAccountManager. Picking a different one saves that user's login name and password into
 * AccountManager, logs in again, stores the returned user info and opens MainActivity. Flavors
 * other than mproduct also get a top bar button that opens TestActivity.
 */
package com.prinonix.merchant.mine

import android.content.Intent
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import com.prinonix.merchant.BuildConfig
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.UserCenter
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.fund.DealPwdActivity
import com.prinonix.merchant.index.MainActivity
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.session.MultiAccountManager
import com.prinonix.merchant.test.TestActivity
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.widgetlib.dialog.DialogUtils
import com.raldaro.widgetlib.dialog.OnDialogClickListener

/**
 * 账号与安全
 */
class AccountSafeActivity : BaseActivity() {

  override fun getBarTitle(): String = "账号与安全"

  override fun getLayoutId(): Int = R.layout.activity_account_safe

  override fun initView() {
    super.initView()
    findViewById<RelativeLayout>(R.id.layout_change_pwd).setOnClickListener {
      ChangePwdActivity.startUpdatePwd(this)
    }
    findViewById<RelativeLayout>(R.id.layout_change_deal_pwd).setOnClickListener {
      // Passes 0 when no deal password is stored (busiDealpwd null or empty) and 1 otherwise.
      DealPwdActivity.start(this, if (AccountManager().busiDealpwd.isNullOrEmpty()) 0 else 1)
    }
    findViewById<RelativeLayout>(R.id.layout_switch_account).setOnClickListener {
      showSwitchAccountDialog()
    }
    findViewById<RelativeLayout>(R.id.rl_zhuxiao).setOnClickListener {
      showTipDialog("请拨打客服电话：400-555-0100")
    }

    // A null name or phone shows as empty text.
    findViewById<TextView>(R.id.tv_user_name).text = AccountManager().userInfoJson.busiNameZ ?: ""
    findViewById<TextView>(R.id.tv_mobile_phone).text = AccountManager().userInfoJson.busiPhoneZ ?: ""
  }

  override fun initBar() {
    mTopBar = findViewById<QMUITopBar>(R.id.topbar_white)
    //生产环境无此按钮
    if (BuildConfig.FLAVOR == "mproduct") return
    // generateViewId gives the button an id that won't clash with other views.
    val right = mTopBar?.addRightTextButton("测试辅助", QMUIViewHelper.generateViewId())
    right?.setTextColor(Color.parseColor("#99666666"))
    right?.textSize = 14f
    right?.setOnClickListener {
      startActivity(Intent(this, TestActivity::class.java))
    }
  }

  // 切换账号：列出本机登录过的账号，选中另一个账号时用它保存的登录名和密码重新登录
  private fun showSwitchAccountDialog() {
    val users = MultiAccountManager().getAllUsers()
    QMUIDialog.MenuDialogBuilder(this)
      .addItems(users.map { it.userName }.toTypedArray()) { dialog, which ->
        dialog.dismiss()
        val user = users[which]
        // Picking the account that is already logged in, where its id equals accountNo, closes the
        // menu without logging in again.
        if (user.id == AccountManager().accountNo) return@addItems
        // The credentials are saved before the login call, since that call is handed only an
        // observer.
        AccountManager().saveLoginInfo(user.loginName, user.pwd)
        loadingDialog.show()
        AccountManager().doLoginInternal(object : BaseObserver<BaseBean<UserCenter>>() {
          override fun onNext(bean: BaseBean<UserCenter>) {
            // The loading dialog is hidden on both success and error, so a failed login doesn't
            // leave it on screen.
            loadingDialog.hide()
            AccountManager().saveUserInfo(bean.data)
            MainActivity.start(this@AccountSafeActivity)
          }

          override fun onError(e: Throwable) {
            loadingDialog.hide()
            super.onError(e)
          }
        })
      }
      .create().show()
  }

  // 显示只有“确定”按钮的提示弹窗
  fun showTipDialog(tip: String) {
    // Both callbacks are empty, so pressing 确定 runs no code of this screen.
    DialogUtils.getInstance().showTipDialog(this, tip, "确定", object : OnDialogClickListener {
      override fun onCancel() {
      }

      override fun onConfirm() {

      }
    })
  }
}
