/*
 * Confirms a scanned login code. The text from the "result" extra loses its last character, is
 * appended to the base URL and is checked to stay on the base host. It is then requested with the
 * account token. Success and failure both hide the loading dialog and close the screen, and an
 * invalid code closes it at once with a toast.
 */
package com.prinonix.merchant.login

import android.graphics.Color
import android.net.Uri
import android.widget.Button

import com.prinonix.merchant.AppConstant
import com.prinonix.merchant.R
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.ToastUtil
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_scan_login_result.*

/**
 * 扫码登录结果
 */
class ScanLoginResultActivity : BaseActivity() {

    var btnClose: Button? = null

    override fun getBarTitle() = "扫码登录"

    override fun getLayoutId() = R.layout.activity_scan_login_result

    override fun hasBackButton() = false

    override fun isDarkBar() = true

    override fun initView() {
        super.initView()
        btn_scan_login.setOnClickListener { doScanLogin() }
        tv_cancel.setOnClickListener { finish() }
    }

    override fun initBar() {
        mTopBar = topbar
        // The close button is added at runtime with a generated view id, since this screen has no
        // back button.
        btnClose  = mTopBar?.addLeftTextButton("关闭", QMUIViewHelper.generateViewId())
        btnClose?.textSize = 13f
        btnClose?.setTextColor(Color.parseColor("#ffffff"))
        btnClose?.setOnClickListener { onBackPressed() }
    }

    private fun doScanLogin() {
        val result = intent.getStringExtra("result")
        if (result.isNullOrEmpty()) {
            return
        }
        // 去掉扫码结果的最后一个字符，拼接到基础地址并带上 token
        val path = result.substring(0, result.length - 1)
        // The screen closes at once if the joined URL would leave the base host.
        if (!staysOnBaseHost(AppConstant.baseUrl + path)) {
            ToastUtil.showToast("二维码无效")
            finish()
            return
        }
        loadingDialog.show()
        // The token travels as a query parameter on the scanned path.
        val realUrl = AppConstant.baseUrl + path + "?token=${AccountManager().token}"
        ApiServices().merchantService
                .getObjectByUrl(realUrl)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<Any>>() {
                    override fun onNext(bean: BaseBean<Any>) {
                        loadingDialog.hide()
                        ToastUtil.showToast("登录成功")
                        finish()
                    }
                    // The error is passed on to BaseObserver for handling, and the screen still
                    // closes just as it does on success.
                    override fun onError(e1: Throwable) {
                        loadingDialog.hide()
                        super.onError(e1);
                        finish()
                    }
                })
    }

    private fun staysOnBaseHost(url: String): Boolean {
        val base = Uri.parse(AppConstant.baseUrl)
        val scheme = base.scheme ?: return false
        val authority = base.encodedAuthority ?: return false
        return url.startsWith("$scheme://$authority/")
    }

}
