/*
 * Base screen for entering ID card details and images, with subclasses supplying the uploads. It
 * starts the scan flow only when a network connection is present and both camera and storage
 * permissions are granted. It then launches the scanner with the scan request code. When a result
 * Intent reaches getScanIdCardResult, it fills the name, number and date fields, previews each
 * returned image and passes its path to the subclass upload method. The submit button stays
 * enabled only while the agreement checkbox is ticked.
 */
package com.prinonix.merchant.verify.enterprise

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.prinonix.merchant.R
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.verify.check.IdCardScanLauncher
import com.prinonix.merchant.verify.check.VerifyContract
import com.prinonix.merchant.verify.check.VerifyRepository
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File

abstract class AbsLegalIdCardActivity : BaseActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, VerifyContract.VerifyView {

    /**
     * Created lazily on first use, with this activity passed in as the view.
     */
    val presenter: VerifyRepository by lazy {
        VerifyRepository(this)
    }

    val REQUEST_CODE_RESULT = 1
    /**
     * Request code that startDetectActivity passes to IdCardScanLauncher.startScan.
     */
    val REQUEST_CODE_SCAN = 2

    //识别正面身份证
    val SCAN_TYPE_SINGLE_FRONT = 0

    //识别反面身份证
    val SCAN_TYPE_SINGLE_BACK = 1

    /**
     * 查看是否有扫描权限
     */
    open fun checkPermissionToScanIdCard(scanType: Int = SCAN_TYPE_SINGLE_BACK) {
        // The network check runs before the permission prompt, so with no network the user sees
        // only the toast and is never asked for permissions.
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = manager.activeNetworkInfo//获取网络连接信息
        // A null active network and a network that is neither connected nor connecting are handled
        // the same way.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting) {//容错判断
            ToastUtil.showToast(R.string.error_internet)
            return//没有网络就不往下走了
        }
        // The single boolean is true only when every requested permission is granted. On any
        // denial nothing happens and no message is shown.
        RxPermissions(this).request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        ).subscribe { aBoolean ->
            if (aBoolean) {
                // When the caller gives no type, scanType is SCAN_TYPE_SINGLE_BACK (1).
                startDetectActivity(scanType = scanType)
            }
        }
    }

    /**
     * 开始识别
     */
    open fun startDetectActivity(scanType: Int) {
        IdCardScanLauncher.startScan(this, scanType, REQUEST_CODE_SCAN)
    }

    override fun initView() {
        super.initView()
        val subBtn = findViewById<QMUIRoundButton>(R.id.same_yes)
        subBtn.setOnClickListener(this)
        val no = findViewById<QMUIRoundButton>(R.id.same_no)
        no.setOnClickListener(this)
        val img = findViewById<ImageView>(R.id.iv_upload_1)
        img.setOnClickListener(this)
        val img2 = findViewById<ImageView>(R.id.iv_upload_2)
        img2.setOnClickListener(this)

        findViewById<CheckBox>(R.id.agree).setOnCheckedChangeListener(this)
        findViewById<QMUIRoundButton>(R.id.submit).setOnClickListener(this)

        findViewById<TextView>(R.id.into_agreement).setOnClickListener(this)
        findViewById<TextView>(R.id.into_agreement_2).setOnClickListener(this)
        findViewById<TextView>(R.id.into_agreement_3).setOnClickListener(this)
        // The listener fires only on later changes, so the button's starting state is copied from
        // the checkbox here.
        findViewById<QMUIRoundButton>(R.id.submit).isEnabled =
            findViewById<CheckBox>(R.id.agree).isChecked
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        findViewById<QMUIRoundButton>(R.id.submit).isEnabled = isChecked
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_legal_id_card
    }

    override fun getBarTitle(): String {
        return "提交认证资料"
    }

    override fun initBar() {
        mTopBar = findViewById<QMUITopBar>(R.id.topbar_white)
    }

    /**
     * 子类补充处理识别结果
     */
    abstract fun fillExtraInfo(data: Intent)

    /**
     * 上传正面照片
     */
    abstract fun uploadFrontPic(path: String)

    /**
     * 上传背面照片
     */
    abstract fun uploadBackPic(path: String)

    /**
     * 删除指定路径的文件
     */
    open fun safeDeleteFile(path: String?) {
        // A null or empty path, or a file that does not exist, is ignored. The result of delete is
        // not checked.
        if (path.isNullOrEmpty()) return
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * 收到身份证识别结果
     */
    open fun getScanIdCardResult(data: Intent) {
        // Each field is overwritten only when its extra is non-empty, so a result that carries
        // only a date leaves any earlier name and number in place.
        if (!data.getStringExtra("extra_name").isNullOrEmpty()) {
            findViewById<EditText>(R.id.tv_name).setText(data.getStringExtra("extra_name"))
        }
        if (!data.getStringExtra("extra_number").isNullOrEmpty()) {
            findViewById<EditText>(R.id.tv_id_card).setText(data.getStringExtra("extra_number"))
        }
        if (!data.getStringExtra("extra_timelimit").isNullOrEmpty()) {
            findViewById<EditText>(R.id.tv_date).setText(data.getStringExtra("extra_timelimit"))
        }
        val frontImg = data.getStringExtra("extra_front_result_image")
        val backImg = data.getStringExtra("extra_back_result_image")
        if (!frontImg.isNullOrEmpty()) {
            // Memory and disk caching are both off, so a new scan saved to the same path shows its
            // new picture rather than an older cached one.
            Glide.with(this).load(Uri.fromFile(File(frontImg))).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(findViewById<ImageView>(R.id.iv_upload_1))
            // The upload starts right after the preview request, without waiting for the image to
            // load.
            uploadFrontPic(frontImg)
        }
        if (!backImg.isNullOrEmpty()) {
            Glide.with(this).load(Uri.fromFile(File(backImg))).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(findViewById<ImageView>(R.id.iv_upload_2))
            uploadBackPic(backImg)
        }
        // Runs last, so subclasses see the fields already filled and both uploads already started.
        fillExtraInfo(data)
    }
}
