/*
 * Collects and checks a legal representative's ID card details for shop verification, then hands
 * them to ManagerIdCardActivity. initData reads an optional earlier result from the intent, and
 * initView ends with fillUI, which either reuses the person with personType "2" from that result
 * or creates an empty PersonModel. The upload handlers, fillExtraInfo and doSubmit all assume
 * requestBody was set this way first. The upload overrides send a local image to the server and
 * store the returned picture URL in requestBody, and doSubmit validates the form and those URLs
 * before passing everything on.
 */
package com.prinonix.merchant.verify.enterprise

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.prinonix.merchant.AppConstant
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.PersonModel
import com.prinonix.merchant.api.body.ShopsModel
import com.prinonix.merchant.api.body.VerifyShopsPersonInfoResultBody
import com.prinonix.merchant.utils.parseDateRange
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.verify.check.IdCardScanLauncher
import com.prinonix.merchant.web.WebActivity
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.vdurmont.emoji.EmojiParser
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.ApiException
import com.raldaro.datalib.network.BaseObserver

import java.io.File

class LegalIdCardActivity : AbsLegalIdCardActivity() {

    /**
     * Earlier submitted data, or null when none was passed; fillUI only sees it if initData has
     * set it before initView runs.
     */
    private var oldInfo: VerifyShopsPersonInfoResultBody? = null
    /**
     * The person record being built; every method after fillUI dereferences it with !!, so it must
     * not be null by then.
     */
    private var requestBody: PersonModel? = null

    private fun fillUI() {
        if (oldInfo != null) {
            // Only the first person with type "2" is reused, the same type doSubmit stamps on the
            // record.
            val info = oldInfo!!.shopsPersons.firstOrNull { it.personType == "2" }
            if (info != null) {
                requestBody = info
                findViewById<EditText>(R.id.tv_name).setText(info.name)
                findViewById<EditText>(R.id.tv_id_card).setText(info.certiCode)
                // Date text is shortened for display, for example "2020-01-05 00:00:00" becomes
                // "2020.01.05".
                val startDate = info.effectiveStartime.replace("-", ".").replace("00:00:00", "").trim()
                // The end value "9999-01-01 00:00:00" marks an open-ended card and is shown as
                // "长期" instead of a date.
                val endDate = if (info.effectiveEndtime == "9999-01-01 00:00:00") "长期" else info.effectiveEndtime.replace("-", ".").replace("00:00:00", "").trim()
                // The field holds "start-end". This is the text doSubmit hands to
                // parseDateRange.
                findViewById<EditText>(R.id.tv_date).setText("$startDate-$endDate")
                // Memory and disk caching are both skipped, so each call fetches the image at the
                // URL again.
                Glide.with(this).load(info.certiPicUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(findViewById<ImageView>(R.id.iv_upload_1))
                Glide.with(this).load(info.certiPicUr2).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(findViewById<ImageView>(R.id.iv_upload_2))
            } else {
                // With no matching person, an empty model is used so that later uploads and submit
                // have an object to fill.
                requestBody = PersonModel()
            }
        } else {
            requestBody = PersonModel()
        }
    }

    private fun doSubmit() {
        // A null or empty result means the date text is invalid; otherwise elements 0 and 1 become
        // the start and end times.
        var arr = parseDateRange(findViewById<EditText>(R.id.tv_date).text.toString())
        // Checks run in order and only the first failing one shows a toast; the name is trimmed
        // before both the empty check and the emoji check.
        if (findViewById<EditText>(R.id.tv_name).text.toString().trim().isEmpty()) {
            ToastUtil.showToast("请输入姓名")
        } else if (EmojiParser.extractEmojis(findViewById<EditText>(R.id.tv_name).text.toString().trim()).size > 0) {
            ToastUtil.showToast("姓名不支持输入表情符号")
        } else if (findViewById<EditText>(R.id.tv_id_card).text.toString().trim().isEmpty()) {
            ToastUtil.showToast("请输入身份证号")
        } else if (arr == null || arr.isEmpty()) {
            ToastUtil.showToast("请输入正确的有效期格式")
        } else if (requestBody!!.certiPicUrl.isNullOrEmpty()) {
            ToastUtil.showToast("身份证头像面：请选择正确的图片")
        } else if (requestBody!!.certiPicUr2.isNullOrEmpty()) {
            ToastUtil.showToast("身份证国徽面：请选择正确的图片")
        } else {
            requestBody!!.apply {
                name = findViewById<EditText>(R.id.tv_name).text.toString().trim()
                certiCode = findViewById<EditText>(R.id.tv_id_card).text.toString().trim()
                effectiveStartime = arr[0]
                effectiveEndtime = arr[1]
                personType = "2"
            }
            // The shop model is cast from the extra that start() puts in the intent.
            ManagerIdCardActivity.start(this, intent.getSerializableExtra("shops_model") as ShopsModel, requestBody!!, oldInfo)
        }
    }

    /**
     * Uploads the back side; the local file is deleted only after the server returns data, so a
     * failed upload leaves it in place.
     */
    override fun uploadBackPic(path: String) {
        loadingDialog.show()
        presenter.uploadFile(File(path))
            .subscribe(object : BaseObserver<BaseBean<JSONObject>>() {
                override fun onNext(bean: BaseBean<JSONObject>) {
                    loadingDialog.hide()
                    if (bean.data != null) {
                        // The URL is read from the "back" key of the response data.
                        requestBody!!.certiPicUr2 = bean.data!!.getString("back")
                        Glide.with(this@LegalIdCardActivity).load(requestBody!!.certiPicUr2).skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(findViewById<ImageView>(R.id.iv_upload_2))
                        safeDeleteFile(path)
                    } else ToastUtil.showToast("身份证国徽面：分析失败，请重新选择或拍摄照片")
                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    // A 401 ApiException goes to BaseObserver's own handling; any other error only
                    // shows a toast, and the dialog is hidden in both cases.
                    if(e is ApiException&& e.errorCode==401){
                        super.onError(e)
                    }else {
                        ToastUtil.showToast("身份证国徽面：分析失败，请重新选择或拍摄照片")
                    }
                }
            })
    }

    /**
     * Same flow as uploadBackPic, but reads the "front" key and fills the first image view.
     */
    override fun uploadFrontPic(path: String) {
        loadingDialog.show()
        presenter.uploadFile(File(path))
            .subscribe(object : BaseObserver<BaseBean<JSONObject>>() {
                override fun onNext(bean: BaseBean<JSONObject>) {
                    loadingDialog.hide()
                    if (bean.data != null) {
                        requestBody!!.certiPicUrl = bean.data!!.getString("front")
                        Glide.with(this@LegalIdCardActivity).load(requestBody!!.certiPicUrl).skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(findViewById<ImageView>(R.id.iv_upload_1))
                        safeDeleteFile(path)
                    } else ToastUtil.showToast("身份证头像面：分析失败，请重新选择或拍摄照片")
                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    if(e is ApiException&& e.errorCode==401){
                        super.onError(e)
                    }else {
                        ToastUtil.showToast("身份证头像面：分析失败，请重新选择或拍摄照片")
                    }
                }
            })
    }

    override fun initView() {
        super.initView()
        // Hides layout1 and relabels the hints for the legal representative; fillUI runs last
        // because it writes into these views.
        findViewById<RelativeLayout>(R.id.layout1).visibility = View.GONE
        findViewById<TextView>(R.id.tv_tips_1).text = "上传法人身份证头像面"
        findViewById<TextView>(R.id.tv_tips_2).text = "上传法人身份证国徽面"
        val btnBG = ContextCompat.getColorStateList(this, R.color.colors_button_blue)
        (findViewById<QMUIRoundButton>(R.id.submit).background as QMUIRoundButtonDrawable).setBgData(btnBG)
        fillUI()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only scan requests are handled; a successful result is processed on the UI thread and
        // its data is assumed non-null, while other result codes go to showScanError.
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == RESULT_OK) {
                runOnUiThread {
                    getScanIdCardResult(data!!)
                }
            } else IdCardScanLauncher.showScanError(resultCode)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The first image view scans the front side and the second scans the back side.
            R.id.iv_upload_1 -> checkPermissionToScanIdCard(SCAN_TYPE_SINGLE_FRONT)
            R.id.iv_upload_2 -> checkPermissionToScanIdCard(SCAN_TYPE_SINGLE_BACK)
            R.id.submit -> doSubmit()
            R.id.into_agreement -> WebActivity.start(
                this@LegalIdCardActivity,
                AppConstant.UrlConstant.merchantEntryAgreementUrl,
                "一网乡汇商户入驻合同", null)
            R.id.into_agreement_2 -> WebActivity.start(
                this@LegalIdCardActivity,
                AppConstant.UrlConstant.managementRulesUrl,
                "一网乡汇商户管理规则", null)
            R.id.into_agreement_3 -> WebActivity.start(this@LegalIdCardActivity,
                AppConstant.UrlConstant.cooperationContractUrl,
                "一网乡汇商户合作合同", null)
        }
    }

    override fun initData() {
        super.initData()
        // The extra is read only when present, and start() always puts it, possibly as null.
        if (intent.hasExtra("old_info")) oldInfo = intent.getSerializableExtra("old_info") as VerifyShopsPersonInfoResultBody?
    }

    /**
     * Copies extra card fields from the scan intent; only non-empty values overwrite, so absent
     * fields keep what requestBody already holds.
     */
    override fun fillExtraInfo(intent: Intent) {
        //性别
        if (!intent.getStringExtra("extra_sex").isNullOrEmpty())
            requestBody!!.gender = intent.getStringExtra("extra_sex")
        //地址
        if (!intent.getStringExtra("extra_address").isNullOrEmpty())
            requestBody!!.address = intent.getStringExtra("extra_address")
        //出生日期
        if (!intent.getStringExtra("extra_birthday").isNullOrEmpty())
            requestBody!!.birthday = intent.getStringExtra("extra_birthday")
        //签发机关
        if (!intent.getStringExtra("extra_authority").isNullOrEmpty())
            requestBody!!.issueAuthority = intent.getStringExtra("extra_authority")
    }

    companion object {
        /**
         * Does nothing when context is null; old defaults to null, which leads fillUI to an empty
         * model.
         */
        fun start(context: Context?, shopsModel: ShopsModel, old: VerifyShopsPersonInfoResultBody? = null) {
            context?.apply {
                startActivity(Intent(this, LegalIdCardActivity::class.java).apply {
                    putExtra("shops_model", shopsModel)
                    putExtra("old_info", old)
                })
            }
        }
    }
}
