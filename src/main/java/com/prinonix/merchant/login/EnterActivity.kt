/*
 * Entry screen with register and login buttons, and a phone-call link that needs a runtime
 * permission first. Other code can reopen it through startWithMessage, which tags the intent with
 * type 9 and a message. initView checks that tag and shows a notice dialog the user can dismiss.
 * The nested protocol check, when invoked with a context, shows the user protocol dialog while the
 * stored flag is still 0.
 */
package com.prinonix.merchant.login

import android.Manifest
import android.content.Context
import android.content.Intent
import com.prinonix.merchant.R
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.protocol.PreferenceUtils
import com.prinonix.merchant.protocol.UserProtocolDialog
import com.prinonix.merchant.utils.AppHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_enter.*

class EnterActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_enter
    }

    companion object {
        /**
         * A null context makes this do nothing. Otherwise the intent carries type 9 and the
         * message, which initView reads back. For example, startWithMessage(ctx, null) opens the
         * screen and shows the fallback notice text.
         */
        fun startWithMessage(context: Context?, msg: String?) {
            context?.let {
                context.startActivity(Intent(context, EnterActivity::class.java).apply {
                    putExtra("type", 9)
                    putExtra("msg", msg)
                })
            }
        }
    }

    // The body is empty and super is not called, so no bar setup runs for this screen.
    override fun initBar() {

    }

    override fun initView() {
        super.initView()
        btn_reg.setOnClickListener {
            startActivity(Intent(this, SelectShopsTypeActivity::class.java))
        }
        btn_login.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }

        tv_service_phone.setOnClickListener {
            // The call is placed only once CALL_PHONE is granted. If the user denies it, the tap
            // has no effect.
            RxPermissions(this@EnterActivity).request(Manifest.permission.CALL_PHONE)
                    .subscribe(Consumer<Boolean> { permissionGranted ->
                        if (permissionGranted) {
                            com.raldaro.toolslib.PhoneUtils.callPhone(this@EnterActivity, "4001234567")
                        }
                    })
        }
        // A missing extra reads as 0, so a plain launch shows no dialog. A null or empty msg falls
        // back to the built-in notice text.
        val type = intent.getIntExtra("type", 0)
        if (type == 9) {
            val s = intent.getStringExtra("msg")
            QMUIDialog.MessageDialogBuilder(this)
                    .setTitle("提示")
                    .setMessage(s.let { if (s.isNullOrEmpty()) "登录失效，请重新登录" else s })
                    .addAction("确定", DismissListener)
                    .create().show()
        }
        // Only referenced here, never invoked
        val protocolCheck: (Context) -> Unit = ProtocolCheck
    }

    // One shared listener that dismisses the dialog whichever action index is clicked.
    private object DismissListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    private object ProtocolCheck : (Context) -> Unit {
        override fun invoke(context: Context) {
            showUserProtocol(context)
        }

        private fun showUserProtocol(context: Context) {
            // A missing preference defaults to 0, so the dialog keeps appearing until a non-zero
            // value is stored under isUserProtocol.
            val isUserProtocol = PreferenceUtils.getPreference(context, "isUserProtocol", 0) as Int
            if (isUserProtocol == 0) {
                //用户协议
                val userProtocolDialog = UserProtocolDialog(context)
                userProtocolDialog.show()
            }
        }
    }
}
