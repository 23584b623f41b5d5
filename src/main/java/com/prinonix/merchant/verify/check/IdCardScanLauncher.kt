/*
 * Opens the landscape ID card scan screen for one card side and turns numeric scan error codes
 * into toast messages. startScan builds the launch Intent and starts it for a result, so the scan
 * outcome reaches the calling activity's result callback under the given request code.
 * showScanError works independently of startScan: it only shows a toast for a code.
 */
package com.prinonix.merchant.verify.check

import android.app.Activity
import android.content.Intent
import com.prinonix.merchant.R
import com.prinonix.merchant.utils.ToastUtil
import com.zuoja.android.sdklib.idcard.ui.LandscapeScanActivity

/**
 * 身份证扫描控件
 */
object IdCardScanLauncher {
    /**
     * Side selectors for startScan; any other value launches the scan with neither a side extra
     * nor a required-key extra.
     */
    const val SCAN_FRONT = 0
    const val SCAN_BACK = 1

    /**
     * 展示扫描错误信息
     * @param errorCode 错误码
     */
    fun showScanError(errorCode: Int) {
        // Each listed code shows one fixed string resource, and codes 2 and 3 share the camera
        // message; any unlisted code, including negative ones, shows nothing.
        when (errorCode) {
            10 -> ToastUtil.showToast(R.string.model_fail)
            13 -> ToastUtil.showToast(R.string.model_expire)
            21 -> ToastUtil.showToast(R.string.invalid_arguments)
            4 -> ToastUtil.showToast(R.string.license_file_not_found)
            8 -> ToastUtil.showToast(R.string.license_invalid)
            6 -> ToastUtil.showToast(R.string.license_expire)
            12 -> ToastUtil.showToast(R.string.error_api_key_secret)
            14 -> ToastUtil.showToast(R.string.error_server)
            2, 3 -> ToastUtil.showToast(R.string.error_camera)
            22 -> ToastUtil.showToast(R.string.capability_not_supported)
            7 -> ToastUtil.showToast(R.string.error_package_name)
            20 -> ToastUtil.showToast(R.string.network_timeout)
            9 -> ToastUtil.showToast(R.string.timeout)
            11 -> ToastUtil.showToast(R.string.model_not_found)
            5 -> ToastUtil.showToast(R.string.error_wrong_state)
            0 -> ToastUtil.showToast(R.string.canceled)
            else -> {
            }
        }
    }

    /**
     * 启动身份证扫描控件
     * @param activity 用于响应结果
     * @param type 扫描类型，正面或反面
     * @param requestCode 扫描回调请求码
     */
    fun startScan(activity: Activity, type: Int, requestCode: Int) {
        val intent = Intent(activity, LandscapeScanActivity::class.java)
        // The scan mode extra is the same for both sides; only the side and required-key extras
        // differ below.
        intent.putExtra("extra_scan_mode", 1)
        when (type) {
            SCAN_FRONT -> {
                intent.putExtra("extra_scan_side", 1)
                intent.putExtra("extra_key_require", 63)
            }
            SCAN_BACK -> {
                intent.putExtra("extra_scan_side", 2)
                intent.putExtra("extra_key_require", 192)
            }
        }
        // The result comes back through the activity's onActivityResult with this requestCode, so
        // the caller needs a code it can tell apart from its other requests.
        activity.startActivityForResult(intent, requestCode)
    }
}
