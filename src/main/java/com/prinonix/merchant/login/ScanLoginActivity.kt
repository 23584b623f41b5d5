/*
 * Scans a QR code with the camera and hands the decoded text to ScanLoginResultActivity, then
 * closes itself. The camera runs only between onStart and onStop. The top layout is pushed below
 * the translucent status bar by hand. A checkbox switches the flashlight, and a dialog reports
 * camera failures.
 */
package com.prinonix.merchant.login

import android.content.Intent
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil

import com.prinonix.merchant.R
import com.prinonix.merchant.base.BaseActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_scan_login.*

/**
 * 扫码登录
 */
class ScanLoginActivity : BaseActivity(), QRCodeView.Delegate {

    // Kept in a field so that onPause can dismiss it and onDestroy can drop the reference.
    var errorDialog: QMUIDialog? = null

    override fun onScanQRCodeOpenCameraError() {
        errorDialog = QMUIDialog.MessageDialogBuilder(this)
                .setTitle("提示")
                .setMessage("打开相机出错，请关闭重试")
                .addAction("确定", QMUIDialogAction.ActionListener { d, _ ->
                    d.dismiss()
                    // Confirming the error closes the screen, since scanning cannot go on without
                    // a camera.
                    finish()
                })
                .create()
        errorDialog?.show()
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // A null or empty decode is ignored, and the screen stays open.
        if (result.isNullOrEmpty()) {
            return
        }
        Logger.d(result)
        // The raw text goes along unchanged under the "result" key, which ScanLoginResultActivity
        // reads back. This screen then finishes, so going back does not return to the camera.
        startActivity(Intent(this, ScanLoginResultActivity::class.java)
                .putExtra("result", result))
        finish()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    override fun getBarTitle()= "扫描二维码"

    override fun getLayoutId() = R.layout.activity_scan_login

    override fun hasBar() = false

    override fun isDarkBar() = true

    override fun initView() {
        super.initView()
        // Pushes the top layout down by the status bar height, so it sits below the status bar
        // while no bar is shown.
        val params = layout_top.layoutParams as FrameLayout.LayoutParams
        params.setMargins(0, QMUIStatusBarHelper.getStatusbarHeight(this), 0, 0)
        layout_top.layoutParams = params
        zxingview.scanBoxView.tipBackgroundRadius = BGAQRCodeUtil.dp2px(this, 8f)
        zxingview.setDelegate(this)
    }

    override fun initBar() {
        // This makes the status bar translucent, which is why initView adds a top margin equal to
        // the status bar height.
        QMUIStatusBarHelper.translucent(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        // A checked box turns the flashlight on, and an unchecked one turns it off.
        findViewById<CheckBox>(R.id.iv_light).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    zxingview.openFlashlight()
                } else {
                    zxingview.closeFlashlight()
                }
            }
        })
    }

    override fun onDestroy() {
        errorDialog = null
        // The scanner view is released before the base class tears down the activity.
        zxingview.onDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        errorDialog?.dismiss()
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        // The camera starts here and stops in onStop, so it runs only while the screen is visible.
        zxingview.startCamera()
        zxingview.startSpotAndShowRect()
    }

    override fun onStop() {
        zxingview.stopCamera()
        super.onStop()
    }
}
