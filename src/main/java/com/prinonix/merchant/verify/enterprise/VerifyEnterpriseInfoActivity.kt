/*
 * Collects the material for enterprise verification (a business licence photo, company name,
 * credit code or licence number, and expiry date) into requestBody, the state every step reads and
 * writes. initView sets the default code type, wires the clicks and calls fillUI, which either
 * makes a fresh body or, when resubmitting, loads the earlier submission into it. Picking a photo
 * uploads it, sends its URL for recognition and copies the result into requestBody and the fields.
 * Submitting copies the fields back into requestBody, validates them, posts the body, then routes
 * by the button pressed and the user's bond and shop type.
 */
package com.prinonix.merchant.verify.enterprise

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.LicenseBody
import com.prinonix.merchant.api.body.UserCenter
import com.prinonix.merchant.api.body.VerifyEnterpriseBankInfoResultBody
import com.prinonix.merchant.api.body.VerifyEnterpriseBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.fund.ChargeSecurityDepositActivity
import com.prinonix.merchant.index.MainActivity
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.session.SessionManager
import com.prinonix.merchant.utils.ClickGuard
import com.prinonix.merchant.utils.compressImage
import com.prinonix.merchant.utils.formatDate
import com.prinonix.merchant.utils.getIntegerPart
import com.prinonix.merchant.utils.openImagePicker
import com.prinonix.merchant.utils.uploadFile
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.verify.check.VerifyContract
import com.prinonix.merchant.verify.check.VerifyRepository
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tbruyelle.rxpermissions2.RxPermissions
import com.vdurmont.emoji.EmojiParser
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.ApiException
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.BaseApplication
import com.zhihu.matisse.Matisse
import com.google.gson.Gson
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat

/**
 * 认证 企业信息
 *
 * 需要填写的json：VerifyEnterpriseBody
 */
class VerifyEnterpriseInfoActivity : BaseActivity(), View.OnClickListener, VerifyContract.VerifyView {

    companion object {
        /**
         * A null context does nothing. The "again" extra put here is what initData reads to switch
         * fillUI into restore mode.
         */
        fun launch(context: Context?, shopId: String, again: Boolean = false) {
            context?.apply {
                val intent = Intent(this, VerifyEnterpriseInfoActivity::class.java)
                intent.putExtra("shops_id", shopId)
                intent.putExtra("again", again)
                startActivity(intent)
            }
        }
    }

    /**
     * Built on first access; every request on this screen except the image upload goes through it.
     */
    val presenter by lazy { VerifyRepository(this@VerifyEnterpriseInfoActivity) }

    override fun getLayoutId(): Int {
        return R.layout.activity_verify_enterprise_info
    }

    override fun initBar() {
        mTopBar = findViewById(R.id.topbar_white)
    }

    override fun getBarTitle(): String {
        return "提交认证材料"
    }

    override fun initData() {
        super.initData()
        // Without the extra, again keeps its default false and the screen starts a new submission.
        if (intent.hasExtra("again")) {
            again = intent.getBooleanExtra("again", false)
        }
    }

    // 是否是社会统一信用代码
    var isSzhy = true

    // 重新提交
    var again = false

    // 请求老的数据，用于重新进入界面时恢复数据
    var oldInfo: VerifyEnterpriseBankInfoResultBody? = null
    // 请求数据
    var requestBody: VerifyEnterpriseBody? = null

    private fun fillUI() {
        if (again) {
            // In restore mode a new body stands until this request returns with the old data, so
            // a failed or pending request leaves a new submission.
            fillOldData()
            // On success with non-null data, oldInfo is stored and fillOldData runs again, this
            // time replacing the fresh body with the stored material and redrawing the screen;
            // null data leaves the fresh body in place.
            presenter.getEnterpriseBankInfo().subscribe(object : BaseObserver<BaseBean<VerifyEnterpriseBankInfoResultBody>>() {
                override fun onNext(t: BaseBean<VerifyEnterpriseBankInfoResultBody>) {
                    oldInfo = t.data
                    oldInfo?.apply {
                        // 填入此界面的老数据
                        fillOldData()
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showToast("拉取历史提交材料失败，请重新进入页面或重新填写材料")
                    super.onError(e)
                }
            })
        } else {
            // New submissions start with authType "0", matching the social credit code mode that
            // initView selects by default, and the current user's id as shopsId.
            requestBody = VerifyEnterpriseBody().apply {
                authType = "0"
                shopsId = AccountManager().userId
            }
        }
    }


    private fun fillOldData() {
        // Without stored material a fresh body is made, as in fillUI's new branch. Otherwise the
        // stored shopsMaterial becomes requestBody, its authType falls back to "0" when missing,
        // shopsId is set to the current user, and the fields and image are redrawn from it.
        if (oldInfo == null || oldInfo?.shopsMaterial == null) {
            requestBody = VerifyEnterpriseBody().apply {
                authType = "0"
                shopsId = AccountManager().userId
            }
        } else {
            if (requestBody == null) {
                requestBody = VerifyEnterpriseBody()
            }
            requestBody = oldInfo?.shopsMaterial
            requestBody?.apply {
                authType = oldInfo?.authType ?: "0"
                shopsId = AccountManager().userId
            }
            refreshUI(requestBody!!)
        }
    }

    private fun goToCharge() {
        // Both outcomes clear the session and restart the task with the home page under the
        // deposit page, so leaving the deposit page lands on home; only success saves the fresh
        // user info first.
        loadingDialog.show()
        presenter.getUserCenter().subscribe(object : BaseObserver<BaseBean<UserCenter>>() {
            override fun onError(e: Throwable) {
                loadingDialog.hide()
                SessionManager.getInstance().clear()
                //清空任务栈，打开首页后进入缴纳保证金页面
                val intent = Intent(this@VerifyEnterpriseInfoActivity, MainActivity::class.java)
                // NEW_TASK with CLEAR_TASK removes every activity already in the task, this one
                // included, before the two pages start.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                val intent2 = Intent(this@VerifyEnterpriseInfoActivity, ChargeSecurityDepositActivity::class.java)
                startActivities(arrayOf(intent, intent2))
            }

            override fun onNext(t: BaseBean<UserCenter>) {
                AccountManager().saveUserInfo(t.data)
                loadingDialog.hide()
                SessionManager.getInstance().clear()
                //清空任务栈，打开首页后进入缴纳保证金页面
                val intent = Intent(this@VerifyEnterpriseInfoActivity, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                val intent2 = Intent(this@VerifyEnterpriseInfoActivity, ChargeSecurityDepositActivity::class.java)
                startActivities(arrayOf(intent, intent2))
            }
        })
    }

    private fun refreshUserInfo(){
        // Reloads user info after a submission and routes by shopsType: empty or null stays here,
        // "2" opens the home page, and any other value clears the session and opens the bank card
        // page over a fresh home page, passing oldInfo, which is still null for a new submission.
        loadingDialog.show()
        presenter.getUserCenter().subscribe(object : BaseObserver<BaseBean<UserCenter>>() {

            override fun onNext(t: BaseBean<UserCenter>) {
                AccountManager().saveUserInfo(t.data)
                loadingDialog.hide()
                t.data?.apply {
                    if (shopsType.isNullOrEmpty()) {
                        // apply is inline, so this return leaves onNext and the user stays on this
                        // screen once the loading dialog closes.
                        return
                    } else if (shopsType == "2") {
                        //清空并跳转到首页
                        MainActivity.start(this@VerifyEnterpriseInfoActivity)
                    } else {
                        SessionManager.getInstance().clear()
                        //清空任务栈，打开首页后进入企业银行卡信息页面
                        val intent = Intent(this@VerifyEnterpriseInfoActivity, MainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        val intent2 = Intent(this@VerifyEnterpriseInfoActivity, EnterpriseBankCardInfoActivity::class.java)
                        intent2.putExtra("old_info", oldInfo)
                        startActivities(arrayOf(intent, intent2))
                    }
                }
            }

            override fun onError(e: Throwable) {
                loadingDialog.hide()
                super.onError(e)
            }
        })
    }

    override fun initView() {
        super.initView()
        // 默认统一社会信用代码，如果是重新提交材料，填入老数据的时候再刷新界面
        setSZHY(true)
        (findViewById<View>(R.id.szhy_yes) as QMUIRoundButton).setOnClickListener(this)
        (findViewById<View>(R.id.szhy_no) as QMUIRoundButton).setOnClickListener(this)
        (findViewById<View>(R.id.iv_upload_1) as ImageView).setOnClickListener(this)
        (findViewById<View>(R.id.btn_main) as QMUIRoundButton).setOnClickListener(this)
        (findViewById<View>(R.id.btn_next) as QMUIRoundButton).setOnClickListener(this)
        // 判断是否重新提交，加载数据
        fillUI()
    }

    /**
     * 0x01 shr 0 evaluates to 1; onActivityResult handles only results whose request code equals
     * it.
     */
    val CODE_REQUEST_PERMISSION = 0x01 shr 0

    /**
     * 打开系统相册
     */
    fun openMatisse() {
        openImagePicker(this, 0x01, CODE_REQUEST_PERMISSION)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or another request code is ignored, and only the first path of the
        // picker result is used; scanImage touches an ImageView, hence runOnUiThread.
        if (resultCode == Activity.RESULT_OK && requestCode == CODE_REQUEST_PERMISSION) {
            runOnUiThread { scanImage(Matisse.obtainPathResult(data)[0]) }
        }
    }

    /**
     * 上传营业执照展示图片并上传至服务器
     */
    private fun scanImage(path: String) {
        // The local file is shown at once as a preview; refreshUI later reloads the view from the
        // uploaded URL once recognition returns.
        Glide.with(this).load(File(path)).into(findViewById<View>(R.id.iv_upload_1) as ImageView)
        uploadAndScan(path)
    }


    /**
     * 上传营业执照并识别营业执照
     *
     * @param path 营业执照地址
     */
    private fun uploadAndScan(path: String) {
        loadingDialog.show()
        // The compressed file is what gets uploaded, and its name also yields the key used to read
        // the URL out of the upload response.
        val imageFile = compressImage(this, File(path), false, true)
        // Chains two requests: recognition is asked for only after the upload succeeds, and a
        // non-200 upload code is thrown as an ApiException with the upload label in its message,
        // so it reaches onError and recognition is skipped.
        uploadFile(imageFile).flatMap(Function<BaseBean<JSONObject>, ObservableSource<BaseBean<String>>> { tBaseBean ->
            if (tBaseBean.code != 200) {
                throw ApiException(tBaseBean.code, "上传图片：" + tBaseBean.msg)
            } else {
                // The body is made at page setup; one is created here only if it is missing, to
                // hold the licence URL.
                if (requestBody == null) {
                    requestBody = VerifyEnterpriseBody()
                }
                requestBody?.apply {
                    // The response data is a JSON object keyed by getIntegerPart of the compressed
                    // file name; the value under that key becomes the licence URL that doVerify
                    // requires.
                    businessLicenseUrl = tBaseBean.data!!
                            .getString(getIntegerPart(imageFile.name))
                }
                // Recognition gets the stored URL, or an empty string if none was stored.
                presenter.scanBusinessLicense(requestBody?.businessLicenseUrl ?: "")
            }
        })
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<String>>() {
                    // A null recognition result becomes an empty string, which convertAndRefreshUI
                    // turns into a null bean and so into empty fields.
                    override fun onNext(bean: BaseBean<String>) {
                        loadingDialog.hide()
                        convertAndRefreshUI(bean.data ?: "")
                    }

                    override fun onError(e: Throwable) {
                        // A failed upload leaves businessLicenseUrl as it was, so with no earlier
                        // photo doVerify rejects the submission.
                        loadingDialog.hide()
                        super.onError(e)
                    }
                })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Switching the code type rewrites authType and redraws the fields from requestBody,
            // so text typed but not yet submitted is replaced by the body's values.
            R.id.szhy_yes -> setSZHY(true)
            R.id.szhy_no -> setSZHY(false)
            R.id.iv_upload_1 -> {
                // The picker opens only when both storage and camera permissions are granted; a
                // denial does nothing.
                RxPermissions(this).request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                        .subscribe {
                            if (it) {
                                openMatisse()
                            }
                        }
            }
            R.id.btn_main -> {
                // 跳转支付保证金
                if (ClickGuard.canClick())
                    // true makes the bond status decide the route after submission; btn_next
                    // passes false and goes straight to the user info refresh.
                    doVerify(true)
            }
            R.id.btn_next -> {
                // 跳转下一步绑定银行卡
                if (ClickGuard.canClick())
                    doVerify(false)
            }
        }
    }




    /**
     * 进行提交审核和跳转
     *
     * @param checkBond 是否检查缴纳保证金
     */
    private fun doVerify(checkBond: Boolean) {
        //发送请求校验
        val mDate = formatDate((findViewById<View>(R.id.tv_date) as EditText).text.toString().trim())
        // mDate is the typed expiry run through formatDate. Field values are written into
        // requestBody before validation, so a rejected attempt still keeps them; only the code
        // field matching isSzhy is overwritten, and the other code keeps what recognition or old
        // data put there.
        requestBody!!.companyName = (findViewById<View>(R.id.tv_name) as EditText).text.toString().trim()
        if (isSzhy) {
            requestBody!!.socialCreditCode = (findViewById<View>(R.id.tv_code) as EditText).text.toString().trim()
        } else {
            requestBody!!.businessLicenseNo = (findViewById<View>(R.id.tv_code) as EditText).text.toString().trim()
        }
        requestBody!!.businessEndtime = mDate
        val businessLicenseUrl = requestBody!!.businessLicenseUrl
        // Checks run in order and stop at the first failure with a toast: photo URL, company name,
        // the code for the current type, expiry present, expiry format.
        if (businessLicenseUrl.isNullOrEmpty()) {
            ToastUtil.showToast("图片缺失或识别失败，请重新上传照片")
            return
        }

        // "无" counts as a missing name, and any name containing an emoji is refused.
        if (requestBody!!.companyName.isNullOrEmpty() || requestBody!!.companyName == "无") {
            ToastUtil.showToast("缺少企业名称，请重新上传照片或手动编辑信息")
            return
        } else if (EmojiParser.extractEmojis(requestBody!!.companyName).size > 0) {
            ToastUtil.showToast("企业名称不支持输入表情符号")
            return
        }

        if (isSzhy) {
            if (requestBody!!.socialCreditCode.isNullOrEmpty()) {
                ToastUtil.showToast("缺少统一社会信用代码,请重新上传照片或手动编辑信息")
                return
            }
        } else {
            if (requestBody!!.businessLicenseNo.isNullOrEmpty()) {
                ToastUtil.showToast("缺少营业执照号,请重新上传照片或手动编辑信息")
                return
            }
        }
        // As with the name, "无" counts as a missing expiry.
        if (requestBody!!.businessEndtime.isNullOrEmpty() || requestBody!!.businessEndtime == "无") {
            ToastUtil.showToast("缺少有效期,请重新上传照片或手动编辑信息")
            return
        }
        // businessEndtime already holds formatDate output; running it through again and getting an
        // empty string counts as a bad expiry format.
        if (formatDate(requestBody?.businessEndtime ?: "").isEmpty()) {
            ToastUtil.showToast("请输入正确的有效期格式")
            return
        }

        loadingDialog.show()
        // Every success route ends in navigation; an error only hides the dialog and leaves the
        // input on screen.
        presenter.submitEnterprise(requestBody!!).subscribe(object : BaseObserver<BaseBean<Any>>() {
            override fun onNext(t: BaseBean<Any>) {
                loadingDialog.hide()
                if (checkBond) {
                    // shopsBond comes from the cached user info, not from this response: "0" shows
                    // a blocking dialog and then refreshUserInfo, while null, empty or any other
                    // value goes to goToCharge.
                    val shopsBond = AccountManager().userInfoJson.shopsBond
                    if (shopsBond.isNullOrEmpty()) {
                        goToCharge()
                    } else if (shopsBond == "0") {
                        QMUIDialog.MessageDialogBuilder(this@VerifyEnterpriseInfoActivity)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false).setTitle("提示").setMessage("您的保证金已缴纳，请等待审核")
                                .addAction("确定") { dialog, index ->
                                    dialog.dismiss()
                                    refreshUserInfo()
                                }.create().show()
                    } else {
                        goToCharge()
                    }
                } else {
                    refreshUserInfo()
                }
            }

            override fun onError(e: Throwable) {
                loadingDialog.hide()
                super.onError(e)
            }
        })
    }


    /**
     * 用数据填充界面
     *
     * @param enterpriseBody 要展示的数据
     */
    private fun refreshUI(enterpriseBody: VerifyEnterpriseBody) {
        //营业执照类型
        setSZHY(enterpriseBody.authType == "0", false)
        //编辑框（企业名称，营业执照号，有效期）
        (findViewById<View>(R.id.tv_name) as EditText).setText(enterpriseBody.companyName)
        // isSzhy was just set from authType above, and loadData false keeps setSZHY from calling
        // back into refreshUI, so the code field shows the number matching the body's type.
        if (isSzhy) {
            (findViewById<View>(R.id.tv_code) as EditText).setText(enterpriseBody.socialCreditCode)
        } else {
            (findViewById<View>(R.id.tv_code) as EditText).setText(enterpriseBody.businessLicenseNo)
        }
        // This stored value is shown as 长期; any other non-empty value is parsed as yyyy-MM-dd
        // HH:mm:ss and shown as yyyy年MM月dd日, e.g. 2030-05-01 00:00:00 becomes 2030年05月01日.
        if (enterpriseBody.businessEndtime == "9999-01-01 00:00:00") {
            //长期
            (findViewById<View>(R.id.tv_date) as EditText).setText("长期")
        } else {
            try {
                // An empty or null expiry leaves the date field's current text untouched.
                if (!TextUtils.isEmpty(enterpriseBody.businessEndtime)) {
                    val sft = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val dt = sft.parse(enterpriseBody.businessEndtime)
                    val sft2 = SimpleDateFormat("yyyy年MM月dd日")
                    (findViewById<View>(R.id.tv_date) as EditText).setText(sft2.format(dt))
                }
            } catch (e: Exception) {
                // On a parse failure the field is cleared and focused so the user can type the
                // date.
                ToastUtil.showToast("请检查有效期格式，形如：2001年01月01日")
                (findViewById<View>(R.id.tv_date) as EditText).setText("")
                (findViewById<View>(R.id.tv_date) as EditText).requestFocus()
                (findViewById<View>(R.id.tv_date) as EditText).setSelection(0)
            }
        }

        //营业执照图片
        Glide.with(BaseApplication.getContext())
                .load(enterpriseBody.businessLicenseUrl)
                .placeholder(R.drawable.icon_upload_card)
                .error(R.drawable.icon_upload_card)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(findViewById<View>(R.id.iv_upload_1) as ImageView)
    }


    /**
     * 刷新UI界面
     *
     * @param data 百度识别过的数据结构
     */
    private fun convertAndRefreshUI(data: String) {
        // Gson returns null for an empty string, so every read below goes through bean?.
        val bean = Gson()
                .fromJson(data, LicenseBody::class.java)

        // The recognised start date is formatted once and used for both businessStartime and
        // establishTime.
        val businessStart = formatDate(bean?.companyStartDate?.words ?: "")
        //输入的有效期字符串
        val mDate = (findViewById<View>(R.id.tv_date) as EditText).text.toString().trim()
        //格式化得到的有效期
        val businessEnd = formatDate(mDate)

        // The expiry is taken from the text already in the date field, not from recognition, so a
        // typed expiry survives a new scan. All other listed fields are overwritten, both codes
        // included, whatever the current type.
        requestBody?.apply {
            businessStartime = businessStart
            businessEndtime = businessEnd
            // A field missing from the recognition result stays empty for the user to fill.
            businessLicenseNo = bean?.companyCardCode?.words
            businessRange = bean?.companyRange?.words
            companyAddr = bean?.companyAddress?.words
            companyName = bean?.companyName?.words
            companyType = bean?.companyType?.words
            establishTime = businessStart
            legalperName = bean?.companyLegalPerson?.words
            regisCapital = bean?.companyMoney?.words
            socialCreditCode = bean?.companyCode?.words
        }
        // requestBody is non-null here because uploadAndScan creates it before recognition starts.
        refreshUI(requestBody!!)
    }

    /**
     * 刷新 认证方式（统一社会信用代码还是营业执照号）相关界面
     *
     * @param flag 刷新结果是否是统一社会信用代码
     * @param loadData 是否同步认证方式并用当前数据刷新界面
     */
    fun setSZHY(flag: Boolean, loadData: Boolean = true) {
        // isSzhy is the flag that doVerify and refreshUI read to decide which code the shared
        // tv_code input maps to.
        isSzhy = flag

        val selectedBg = ContextCompat.getColorStateList(this, R.color.colors_button_blue)
        val disBg = ContextCompat.getColorStateList(this, R.color.colors_button_white)
        val selectedStroke = ContextCompat.getColorStateList(this, R.color.colors_button_transparent)
        val yesBtn = findViewById<QMUIRoundButton>(R.id.szhy_yes)
        val yesBg = yesBtn.background as QMUIRoundButtonDrawable
        val noBtn = findViewById<QMUIRoundButton>(R.id.szhy_no)
        val noBg = noBtn.background as QMUIRoundButtonDrawable
        // The selected button gets the blue fill, a transparent stroke and white text; the other
        // gets the white fill, a blue stroke and blue text.
        yesBg.setBgData(if (flag) selectedBg else disBg)
        yesBg.setStrokeData(com.qmuiteam.qmui.util.QMUIDisplayHelper.dpToPx(1), if (flag) selectedStroke else selectedBg)
        yesBtn.setTextColor(if (flag) Color.WHITE else Color.parseColor("#FF29A3FF"))
        noBg.setBgData(if (!flag) selectedBg else disBg)
        noBg.setStrokeData(com.qmuiteam.qmui.util.QMUIDisplayHelper.dpToPx(1), if (!flag) selectedStroke else selectedBg)
        noBtn.setTextColor(if (flag) Color.parseColor("#FF29A3FF") else Color.WHITE)

        val left = findViewById<TextView>(R.id.tv_code_title)
        // One input serves both codes; only its label changes here.
        left.text = if (flag) "统一社会信用代码" else "营业执照号"

        // With loadData true, authType becomes "0" for credit code or "1" for licence number and
        // the fields are redrawn; refreshUI calls back with loadData false, which ends the chain.
        // During initView requestBody is still null, so only the visuals change.
        if (loadData) {
            requestBody?.apply {
                authType = if (isSzhy) "0" else "1"
                refreshUI(requestBody!!)
            }
        }
    }

}
