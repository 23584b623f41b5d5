/*
 * Runs the personal ID-card step of merchant verification: it scans both sides of an ID card,
 * uploads the images, runs a liveness check, compares the face against the card, then submits the
 * person record with the shop model. initData reads the intent extras, and initView wires
 * listeners and prefills the form through fillUI. Scan results come back through onActivityResult
 * with REQUEST_CODE_SCAN; fillScanResult fills the fields and the upload methods store the
 * returned URLs in requestBody. Submitting runs doVerify, then liveness (REQUEST_CODE_LIVENESS),
 * then uploadLivenessPic, compareFace, doSubmit and finally goToMainOrEnterprise, each started
 * only from the previous step's success callback.
 */
package com.prinonix.merchant.verify.person

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.CompoundButton

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.prinonix.merchant.AppConstant
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.PersonModel
import com.prinonix.merchant.api.body.ShopsModel
import com.prinonix.merchant.api.body.UserCenter
import com.prinonix.merchant.api.body.VerifyShopWrapper
import com.prinonix.merchant.api.body.VerifyShopsPersonInfoResultBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.index.MainActivity
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.parseDateRange
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.verify.enterprise.VerifyEnterpriseInfoActivity
import com.prinonix.merchant.verify.check.IdCardScanLauncher
import com.prinonix.merchant.verify.check.VerifyContract
import com.prinonix.merchant.verify.check.VerifyRepository
import com.prinonix.merchant.web.WebActivity
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.sensetime.senseid.sdk.liveness.interactive.common.util.FileUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import com.vdurmont.emoji.EmojiParser
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.ApiException
import com.raldaro.datalib.network.BaseObserver
import com.zuoja.android.sdklib.liveness.MotionLivenessActivity
import kotlinx.android.synthetic.main.activity_verify_id_card.*

import java.io.File

/**
 * Acts as the click listener for the upload images, submit button and agreement links, as the
 * checked-change listener for the agreement checkbox, and as the view handed to VerifyRepository.
 */
class VerifyIdCardActivity : BaseActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener,
    VerifyContract.VerifyView {

    /**
     * Earlier submission passed in by start(); when present, fillUI prefills the form from its
     * first person entry.
     */
    private var oldInfo: VerifyShopsPersonInfoResultBody? = null

    /**
     * Request codes that onActivityResult uses to tell scan results from liveness results.
     */
    val REQUEST_CODE_RESULT = 0x01
    val REQUEST_CODE_SCAN = 0x02
    val REQUEST_CODE_LIVENESS = 0x03

    /**
     * Side value passed through to IdCardScanLauncher.startScan; the front image is tied to
     * iv_upload_1 and the back image to iv_upload_2.
     */
    val SCAN_TYPE_SINGLE_FRONT: Int = 0
    val SCAN_TYPE_SINGLE_BACK: Int = 1


    /**
     * The person record under construction. fillUI sets it before any listener can fire, and the
     * scan, upload and submit steps then mutate it, so every later use dereferences it with !!.
     */
    private var requestBody: PersonModel? = null

    // 入驻申请信息
    var shopsModel: ShopsModel? = null

    /**
     * Created on first use with this activity as its view.
     */
    val presenter: VerifyRepository by lazy { VerifyRepository(this) }

    /**
     * A scan result calls fillScanResult only on RESULT_OK and otherwise hands the result code to
     * IdCardScanLauncher.showScanError. A liveness result uploads the captured photo only when it
     * is OK, carries data and does not set the result_deal_error_inner flag; a cancel or result
     * code 257 shows a toast, and any other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                runOnUiThread {
                    // Assumes a RESULT_OK scan always returns an Intent; a null one would throw
                    // here.
                    fillScanResult(data!!)
                }
            } else {
                IdCardScanLauncher.showScanError(resultCode)
            }
        } else if (requestCode == REQUEST_CODE_LIVENESS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (!data.getBooleanExtra("result_deal_error_inner", false)) {
                    uploadLivenessPic()
                }
            } else if (resultCode == Activity.RESULT_CANCELED
                || resultCode == 257
            ) {
                ToastUtil.showToast(R.string.error_detection_canceled)
            }
        }
    }

    /**
     * Reuses the first person in oldInfo when one exists, showing its name, ID number, validity
     * range and both card images; otherwise it starts a blank PersonModel. Either way personType
     * is set to "1". A non-null oldInfo must hold at least one entry in shopsPersons, or the index
     * access throws.
     */
    private fun fillUI() {
        if (oldInfo == null) {
            requestBody = PersonModel()
        } else {
            requestBody = oldInfo!!.shopsPersons[0]
            if (requestBody == null) {
                requestBody = PersonModel()

            } else {
                tv_name.setText(requestBody!!.name)
                tv_id_card.setText(requestBody!!.certiCode)
                // 格式化证件有效期展示
                val effectiveStartime =
                    requestBody!!.effectiveStartime.replace("-", ".").replace("00:00:00", "").trim()
                val effectiveEndtime =
                    if (requestBody!!.effectiveEndtime == "9999-01-01 00:00:00") "长期" else requestBody!!.effectiveEndtime.replace(
                        "-",
                        "."
                    ).replace("00:00:00", "").trim()
                // The dates are shown as start-end after turning "-" into "." and removing the
                // time. For example, "2019-05-01 00:00:00" becomes "2019.05.01". An end date of
                // exactly "9999-01-01 00:00:00" is shown as the "长期" label instead.
                tv_date.setText(
                    String.format(
                        "%s-%s",
                        effectiveStartime,
                        effectiveEndtime
                    )
                )
                // Memory and disk caching are both turned off, so the image is always loaded fresh
                // from its URL.
                Glide.with(this).load(requestBody!!.certiPicUrl).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(iv_upload_1)
                Glide.with(this).load(requestBody!!.certiPicUr2).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(iv_upload_2)
            }
        }
        // 拼装用户提交信息
        requestBody!!.personType = "1"
    }

    override fun initData() {
        super.initData()
        // The cast is to a nullable type, so a missing shops_model extra leaves shopsModel null;
        // later steps then fail at their !! dereferences.
        this.shopsModel = intent.getSerializableExtra("shops_model") as ShopsModel?
        if (intent.hasExtra("old_info")) {
            // start() always puts old_info, even when it is null, so hasExtra is true and the
            // nullable cast accepts the null value.
            this.oldInfo =
                intent.getSerializableExtra("old_info") as VerifyShopsPersonInfoResultBody?
        }
    }

    override fun initView() {
        super.initView()

        iv_upload_1.setOnClickListener(this)
        iv_upload_2.setOnClickListener(this)
        agree.setOnCheckedChangeListener(this)
        submit.setOnClickListener(this)

        into_agreement.setOnClickListener(this)
        into_agreement_2.setOnClickListener(this)
        into_agreement_3.setOnClickListener(this)

        // The color state list lets the button background change with its enabled state. The
        // button starts enabled only if the agreement box is already checked, and onCheckedChanged
        // keeps the two in sync.
        val csl = ContextCompat.getColorStateList(this, R.color.colors_button_blue)
        (submit.background as QMUIRoundButtonDrawable).setBgData(csl)
        submit.isEnabled = agree.isChecked

        // Must run after the listeners are set and before any scan can return, because later
        // callbacks dereference requestBody.
        fillUI()
    }


    override fun initBar() {
        topbar_white.let { mTopBar = it }
    }

    override fun getBarTitle(): String {
        return "提交认证资料"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_verify_id_card
    }

    /**
     * Each image starts a scan of its own card side, submit starts the verification chain, and the
     * three agreement links open a WebActivity with a fixed URL and title.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_upload_2 -> startDetectActivity(SCAN_TYPE_SINGLE_BACK)
            R.id.iv_upload_1 -> startDetectActivity(SCAN_TYPE_SINGLE_FRONT)
            R.id.submit -> {
                doVerify()
            }
            R.id.into_agreement -> {
                WebActivity.start(
                    this,
                    AppConstant.UrlConstant.merchantEntryAgreementUrl,
                    "一网乡汇商户入驻合同",
                    null
                )
            }
            R.id.into_agreement_2 -> {
                WebActivity.start(
                    this,
                    AppConstant.UrlConstant.managementRulesUrl,
                    "一网乡汇商户管理规则",
                    null
                )
            }
            R.id.into_agreement_3 -> {
                WebActivity.start(
                    this,
                    AppConstant.UrlConstant.cooperationContractUrl,
                    "一网乡汇商户合作合同",
                    null
                )
            }
        }
    }


    // 校验权限并启动活体检测
    private fun checkPermissionToLiveness() {
        // The subscriber only acts when both storage and camera permissions are granted; a denial
        // does nothing.
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .subscribe { granted ->
                if (granted) {
                    val intent = Intent(this, MotionLivenessActivity::class.java)
                    intent.putExtra("extra_difficulty", 2)
                    intent.putExtra("extra_voice", true)
                    startActivityForResult(intent, REQUEST_CODE_LIVENESS)
                }
            }
    }

    /**
     * Sends the uploaded front card image URL and the uploaded liveness photo URL to the
     * comparison service. A high enough score records the result in shopsModel and calls doSubmit;
     * a low score, no data or an error stops the chain with a toast.
     */
    private fun compareFace() {
        loadingDialog.show()
        presenter.compareFacePhotos(
            requestBody!!.certiPicUrl,
            shopsModel!!.facePic
        ).subscribe(object : BaseObserver<BaseBean<JSONObject>>() {
            override fun onNext(t: BaseBean<JSONObject>) {
                val score = t.data?.getDouble("verification_score") ?: 0.0
                // A missing score counts as 0.0. A score of 0.65 fails here, while exactly 0.7
                // passes, because the check is strictly less than.
                if (score < 0.7) {
                    loadingDialog.hide()
                    ToastUtil.showToast("照片对比：识别失败，识别相似度过低-" + score + "，请重新检测提交")
                } else {
                    loadingDialog.hide()
                    // faceBack keeps the score and faceResult is set to "0", and both travel to
                    // the server with shopsModel in doSubmit.
                    shopsModel!!.faceBack = score
                    shopsModel!!.faceResult = "0"
                    doSubmit()
                }
            }

            override fun onError(e: Throwable) {
                loadingDialog.hide()
                // A 401 ApiException is passed to BaseObserver's own handling; every other error
                // only shows a toast.
                if (e is ApiException && e.errorCode == 401) {
                    super.onError(e)
                } else {
                    ToastUtil.showToast("活体检测：分析失败，请重新检测提交")
                }
            }
        })
    }


    /**
     * Both card image URLs come from the upload callbacks, so submitting before both sides have
     * uploaded successfully stops here.
     */
    private fun doVerify() {
        if (requestBody!!.certiPicUrl.isNullOrEmpty() || requestBody!!.certiPicUr2.isNullOrEmpty()) {
            ToastUtil.showToast("请先扫描身份证正反面")
            return
        }
        checkPermissionToLiveness()
    }


    /**
     * Checks, in this order, that the name is not empty, the name has no emoji, the ID number is
     * not empty and the date range parses; the first failure shows a toast and returns. It then
     * copies the trimmed form values into requestBody and sends the person together with
     * shopsModel.
     */
    private fun doSubmit() {
        // 校验有效期格式
        val parseDate = parseDateRange(tv_date.text.toString())
        if (tv_name.text.toString().trim().isEmpty()) {
            ToastUtil.showToast("请输入姓名")
            return
        }

        if (EmojiParser.extractEmojis(tv_name.text.toString().trim()).size > 0) {
            ToastUtil.showToast("姓名不支持输入表情符号")
            return
        }

        if (tv_id_card.text.toString().trim().isEmpty()) {
            ToastUtil.showToast("请输入身份证号")
            return
        }
        // parseDateRange is expected to return the start date at index 0 and the end date at index
        // 1. A null or empty result means the text in tv_date could not be parsed.
        if (parseDate.isNullOrEmpty()) {
            ToastUtil.showToast("请输入正确的有效期格式")
            return
        }
        // 提交审核申请
        loadingDialog.show()
        requestBody!!.name = tv_name.text.toString().trim()
        requestBody!!.certiCode = tv_id_card.text.toString().trim()
        requestBody!!.effectiveStartime = parseDate[0]

        requestBody!!.effectiveEndtime = parseDate[1]
        val shop = VerifyShopWrapper()
        shop.personModelList = listOf(requestBody!!)
        shop.shopsModel = shopsModel
        // On success the loading dialog stays visible; goToMainOrEnterprise shows it again and
        // then hides it.
        presenter.submitShop(shop).subscribe(object : BaseObserver<BaseBean<Any>>() {
            override fun onNext(t: BaseBean<Any>) {
                ToastUtil.showToast("认证提交成功")
                // 跳转到后续流程
                if (shopsModel!!.shopsType == "2") {
                    goToMainOrEnterprise(0)
                } else {
                    goToMainOrEnterprise(1)
                }
            }

            override fun onError(e: Throwable) {
                loadingDialog.hide()
                super.onError(e)
            }

        })
    }

    /**
     * 选中状态变化回调
     *
     * @param buttonView 改变的按钮
     * @param isChecked  true：选中
     */
    override fun onCheckedChanged(
        buttonView: CompoundButton?,
        isChecked: Boolean
    ) {
        // The agreement box is the only thing that enables or disables submit after initView.
        this.submit.isEnabled = isChecked
    }

    /**
     * Removes the liveness output directory only when it exists as a directory that can be listed.
     */
    override fun onDestroy() {
        val resultSave = File(MotionLivenessActivity.s)
        if (resultSave.isDirectory && resultSave.listFiles() != null) {
            FileUtil.deleteResultDir(MotionLivenessActivity.s)
        }
        super.onDestroy()
    }

    // 获取扫描结果
    private fun getScanIdCardResult(side: Int) {
        IdCardScanLauncher.startScan(this, side, REQUEST_CODE_SCAN)
    }

    /**
     * Needs an active or connecting network and both storage and camera permissions before the
     * scanner starts; without a network it shows a toast and starts nothing.
     */
    private fun startDetectActivity(side: Int = SCAN_TYPE_SINGLE_BACK) {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetInfo = connectivityManager.activeNetworkInfo
        if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting) {
            val rxPermissions = RxPermissions(this)
            rxPermissions
                .request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
                .subscribe { granted ->
                    if (granted) {
                        // 调用SDK，开始身份信息识别
                        getScanIdCardResult(side)
                    }
                }

        } else {
            ToastUtil.showToast(R.string.error_internet)
        }
    }

    /**
     * Only non-empty extras overwrite the name, number and validity fields, so a result that lacks
     * some values keeps what the user already has. Each returned image path is previewed from the
     * local file and uploaded; the upload then replaces the preview with the server URL.
     */
    private fun fillScanResult(data: Intent) {
        if (!data.getStringExtra("extra_name").isNullOrEmpty()) {
            tv_name.setText(data.getStringExtra("extra_name"))
        }
        if (!data.getStringExtra("extra_number").isNullOrEmpty()) {
            tv_id_card.setText(data.getStringExtra("extra_number"))
        }
        if (!data.getStringExtra("extra_timelimit").isNullOrEmpty()) {
            tv_date.setText(data.getStringExtra("extra_timelimit"))
        }

        val frontPath = data.getStringExtra("extra_front_result_image")
        val backPath = data.getStringExtra("extra_back_result_image")

        if (!frontPath.isNullOrEmpty()) {
            Glide.with(this).load(Uri.fromFile(File(frontPath))).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(iv_upload_1)
            uploadFrontPic(frontPath)

        }


        if (!backPath.isNullOrEmpty()) {
            Glide.with(this).load(Uri.fromFile(File(backPath))).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(iv_upload_2)
            uploadBackPic(backPath)
        }

        // Scan data is copied into requestBody even when neither image path is present.
        fillExtraInfo(data)

    }


    /**
     * 填充额外信息
     *
     * @param data
     */
    private fun fillExtraInfo(data: Intent) {
        // Gender, address, birthday and issuing authority are not shown on screen; they go
        // straight into requestBody and are only kept when non-empty.
        if (!data.getStringExtra("extra_sex").isNullOrEmpty()) {
            requestBody!!.gender = data.getStringExtra("extra_sex")
        }
        if (!data.getStringExtra("extra_address").isNullOrEmpty()) {
            requestBody!!.address = data.getStringExtra("extra_address")
        }
        if (!data.getStringExtra("extra_birthday").isNullOrEmpty()) {
            requestBody!!.birthday = data.getStringExtra("extra_birthday")
        }
        if (!data.getStringExtra("extra_authority").isNullOrEmpty()) {
            requestBody!!.issueAuthority = data.getStringExtra("extra_authority")
        }
    }

    /**
     * A success that carries data stores the front URL from the "front" key, reloads the preview
     * from that URL and deletes the local scan file. With no data, or on error, the local file and
     * any earlier URL stay, and a toast asks the user to rescan.
     */
    private fun uploadFrontPic(frontPath: String) {
        loadingDialog.show()
        presenter.uploadFile(File(frontPath)).subscribe(object : BaseObserver<BaseBean<JSONObject>>() {
            override fun onNext(t: BaseBean<JSONObject>) {
                loadingDialog.hide()
                if (t.data != null) {
                    requestBody!!.certiPicUrl = t.data.getString("front")
                    Glide.with(this@VerifyIdCardActivity).load(requestBody!!.certiPicUrl)
                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(
                            iv_upload_1
                        )
                    safeDeleteFile(frontPath)
                } else {
                    ToastUtil.showToast("身份证头像面：分析失败，请重新选择或拍摄照片")
                }

            }

            override fun onError(e: Throwable) {
                loadingDialog.hide()
                if (e is ApiException && e.errorCode == 401) {
                    super.onError(e)
                } else {
                    ToastUtil.showToast("身份证头像面：分析失败，请重新选择或拍摄照片")
                }

            }
        })
    }

    /**
     * Same flow as uploadFrontPic, but it reads the "back" key into certiPicUr2 and updates
     * iv_upload_2.
     */
    private fun uploadBackPic(backPath: String) {
        loadingDialog.show()
        presenter.uploadFile(File(backPath)).subscribe(object : BaseObserver<BaseBean<JSONObject>>() {
            override fun onNext(t: BaseBean<JSONObject>) {
                loadingDialog.hide()
                if (t.data != null) {
                    requestBody!!.certiPicUr2 = t.data.getString("back")
                    Glide.with(this@VerifyIdCardActivity).load(requestBody!!.certiPicUr2)
                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(
                            iv_upload_2
                        )
                    safeDeleteFile(backPath)
                } else {
                    ToastUtil.showToast("身份证国徽面：分析失败，请重新选择或拍摄照片")

                }
            }

            override fun onError(e: Throwable) {
                loadingDialog.hide()
                if (e is ApiException && e.errorCode == 401) {
                    super.onError(e)
                } else {
                    ToastUtil.showToast("身份证国徽面：分析失败，请重新选择或拍摄照片")
                }
            }
        })
    }


    // 安全删除
    private fun safeDeleteFile(picturePath: String?) {
        // A null, empty or missing path is ignored, and the result of delete is not checked.
        if (picturePath.isNullOrEmpty()) {
            return
        }
        val file = File(picturePath)
        if (file.exists()) {
            file.delete()
        }
    }


    /**
     * Refreshes and saves the user info before navigating. The user navigates the same way even
     * when the refresh fails, so a failed refresh never blocks the next screen.
     */
    private fun goToMainOrEnterprise(type: Int = 0) {
        // 刷新用户信息后跳转到企业认证或主页面
        loadingDialog.show()
        presenter.getUserCenter().subscribe(object : BaseObserver<BaseBean<UserCenter>>() {
            override fun onNext(t: BaseBean<UserCenter>) {
                AccountManager().saveUserInfo(t.data)
                loadingDialog.hide()
                if (type == 0) {
                    VerifyEnterpriseInfoActivity.launch(this@VerifyIdCardActivity, shopsModel!!.shopsId)
                } else {
                    MainActivity.start(this@VerifyIdCardActivity)
                }
            }

            override fun onError(e: Throwable) {
                loadingDialog.hide()
                if (type == 0) {
                    VerifyEnterpriseInfoActivity.launch(this@VerifyIdCardActivity, shopsModel!!.shopsId)
                } else {
                    MainActivity.start(this@VerifyIdCardActivity)
                }
            }

        })

    }

    /**
     * Uploads one .jpg from the liveness output directory and stores its URL in shopsModel.facePic
     * before starting compareFace. The dialog stays visible into compareFace, which hides it. If
     * there is no directory or no .jpg, it shows a toast and does not upload.
     */
    private fun uploadLivenessPic() {
        val resultSave = File(MotionLivenessActivity.s)
        if (resultSave.exists() && resultSave.list().orEmpty().any { it.endsWith(".jpg") }) {
            loadingDialog.show()
            val fileNames = resultSave.list()!!
            val bestImageList = ArrayList<String>()
            for (fileName: String in fileNames) {
                if (fileName.endsWith(".jpg")) {
                    bestImageList.add(fileName)
                }
            }
            // The first character of the chosen file name is used as the JSON key for the returned
            // URL. For example, a file named "x1.jpg" is read back under key "x". The choice takes
            // the first .jpg in File.list order, which is not guaranteed.
            val key = bestImageList[0].substring(0, 1)
            var name = bestImageList[0]
            presenter.uploadFile(File(resultSave.absolutePath + "/" + name)).subscribe(object : BaseObserver<BaseBean<JSONObject>>() {
                override fun onNext(t: BaseBean<JSONObject>) {
                    if (t.data == null) {
                        shopsModel!!.facePic = ""
                    } else {
                        // A missing key or missing data leaves facePic as "" rather than null, and
                        // compareFace still runs with that value.
                        shopsModel!!.facePic = t.data.getString(key) ?: ""
                    }
                    compareFace()

                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    if (e is ApiException && e.errorCode == 401) {
                        super.onError(e)
                    } else {
                        ToastUtil.showToast("活体检测：分析失败，请重新检测提交")
                    }
                }

            })

        } else {
            ToastUtil.showToast("活体检测：照片无效，请重新检测提交")
        }
    }

    companion object {
        // 启动身份证认证页面
        fun start(context: Context?, shopsModel: ShopsModel, oldInfo: VerifyShopsPersonInfoResultBody? = null) {
            // A null context means nothing is started; otherwise both extras are always put, with
            // old_info possibly null.
            if (context != null) {
                val intent = Intent(context, VerifyIdCardActivity::class.java)
                intent.putExtra("shops_model", shopsModel)
                intent.putExtra("old_info", oldInfo)
                context.startActivity(intent)
            }
        }
    }
}
