/*
 * Collects the ID card of a shop's manager and submits it with the shop's legal person for
 * merchant verification. initData reads the shop, the legal person and any earlier submission from
 * the intent. initView calls fillFromOldInfo, which sets up requestBody and the yes/no toggle from
 * that earlier submission. Scans and photo uploads then fill requestBody, and the submit button
 * sends it to presenter.submitShop, either alone with the legal person or with the legal person
 * reused. fillFromOldInfo reads oldInfo, so initData must have run before initView.
 */
package com.prinonix.merchant.verify.enterprise

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.prinonix.merchant.AppConstant
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.PersonModel
import com.prinonix.merchant.api.body.ShopsModel
import com.prinonix.merchant.api.body.VerifyShopWrapper
import com.prinonix.merchant.api.body.VerifyShopsPersonInfoResultBody
import com.prinonix.merchant.utils.parseDateRange
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.verify.check.IdCardScanLauncher
import com.prinonix.merchant.web.WebActivity
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.vdurmont.emoji.EmojiParser
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.ApiException
import com.raldaro.datalib.network.BaseObserver
import kotlinx.android.synthetic.main.activity_legal_id_card.*
import java.io.File

/**
 * 管理人身份证
 */
class ManagerIdCardActivity : AbsLegalIdCardActivity() {

    /**
     * Earlier submission for this shop, or null on a first submission; its presence is passed on
     * after a successful submit.
     */
    private var oldInfo: VerifyShopsPersonInfoResultBody? = null
    /**
     * Manager being built. It stays null until fillFromOldInfo runs, and upload callbacks,
     * fillExtraInfo and validation dereference it with !!.
     */
    private var requestBody: PersonModel? = null
    /**
     * Toggle state: true means the legal person is also the manager, so uploads are blocked and
     * the legal person's data is shown.
     */
    private var isSame = false
    /**
     * Legal person from the intent; fillFromOldInfo replaces it with a stored type "2" person when
     * one exists.
     */
    private var legalPersonModel: PersonModel? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only scan results are handled here; every other request code is ignored.
            REQUEST_CODE_SCAN -> {
                if (resultCode == Activity.RESULT_OK) {
                    runOnUiThread {
                        // A RESULT_OK scan is assumed to carry data, so the !! throws if the
                        // scanner returns none.
                        getScanIdCardResult(data!!)
                    }
                } else {
                    IdCardScanLauncher.showScanError(resultCode)
                }
            }
            else -> {
            }
        }
    }

    override fun initData() {
        super.initData()
        // start always puts this key, so hasExtra is true even when a null value was passed.
        if (intent.hasExtra("person_model")) {
            legalPersonModel = intent.getSerializableExtra("person_model") as PersonModel?
        }
        if (intent.hasExtra("old_info")) {
            oldInfo = intent.getSerializableExtra("old_info") as VerifyShopsPersonInfoResultBody?
        }
    }

    override fun initView() {
        super.initView()
        layout1.visibility = View.VISIBLE

        tv_tips_1.text = "上传店铺管理人身份证头像面"
        tv_tips_2.text = "上传店铺管理人身份证国徽面"

        // Gives the submit button the same blue background used for the selected toggle button.
        val colorPrimary2 = ContextCompat.getColorStateList(this, R.color.colors_button_blue)
        val checked =
            findViewById<QMUIRoundButton>(R.id.submit).background as QMUIRoundButtonDrawable
        checked.setBgData(colorPrimary2)

        // Must run after super.initView so the synthetic views exist before it writes to them.
        fillFromOldInfo()
    }

    override fun uploadBackPic(path: String) {
        loadingDialog.show()
        // The server returns the stored image URL under the key "back"; only on success is the
        // local capture deleted.
        presenter.uploadFile(File(path))
            .subscribe(object : BaseObserver<BaseBean<JSONObject>>() {
                override fun onNext(t: BaseBean<JSONObject>) {
                    loadingDialog.hide()
                    if (t.data != null) {
                        requestBody!!.certiPicUr2 = t.data!!.getString("back")
                        safeDeleteFile(path)
                    } else {
                        ToastUtil.showToast("身份证国徽面：分析失败，请重新选择或拍摄照片")
                    }
                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    // A 401 ApiException goes to BaseObserver's own handling; any other failure
                    // shows the upload-failed toast for this side of the card.
                    if (!(e is ApiException && e.errorCode == 401)) {
                        ToastUtil.showToast("身份证国徽面：分析失败，请重新选择或拍摄照片")
                    } else {
                        super.onError(e)
                    }
                }
            })
    }

    override fun uploadFrontPic(path: String) {
        loadingDialog.show()
        presenter.uploadFile(File(path))
            .subscribe(object : BaseObserver<BaseBean<JSONObject>>() {
                override fun onNext(t: BaseBean<JSONObject>) {
                    loadingDialog.hide()
                    if (t.data != null) {
                        // Same flow as uploadBackPic, but the URL is read from the "front" key
                        // into certiPicUrl.
                        requestBody!!.certiPicUrl = t.data!!.getString("front")
                        safeDeleteFile(path)
                    } else {
                        ToastUtil.showToast("身份证头像面：分析失败，请重新选择或拍摄照片")
                    }
                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    if (!(e is ApiException && e.errorCode == 401)) {
                        ToastUtil.showToast("身份证头像面：分析失败，请重新选择或拍摄照片")
                    } else {
                        super.onError(e)
                    }
                }
            })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.same_yes -> {
                // The guard stops a repeated tap from reloading or clearing the form fields a
                // second time.
                if (!isSame) {
                    setSameUI(true)
                }
            }
            R.id.same_no -> {
                if (isSame) {
                    setSameUI(false)
                }
            }
            R.id.submit -> {
                submitInfo()
            }
            R.id.into_agreement_3 ->
                WebActivity.start(
                    this@ManagerIdCardActivity,
                    AppConstant.UrlConstant.cooperationContractUrl,
                    "一网乡汇商户合作合同",
                    null
                )
            R.id.into_agreement_2 ->
                WebActivity.start(
                    this@ManagerIdCardActivity,
                    AppConstant.UrlConstant.managementRulesUrl,
                    "一网乡汇商户管理规则",
                    null
                )
            R.id.into_agreement ->
                WebActivity.start(
                    this@ManagerIdCardActivity,
                    AppConstant.UrlConstant.merchantEntryAgreementUrl,
                    "一网乡汇商户入驻合同",
                    null
                )
            // In "same" mode the photos come from the legal person, so scanning is refused.
            R.id.iv_upload_1 -> {
                if (isSame) {
                    ToastUtil.showToast("法人和管理员一致，无需上传")
                } else {
                    checkPermissionToScanIdCard(SCAN_TYPE_SINGLE_FRONT)
                }
            }

            R.id.iv_upload_2 -> {
                if (isSame) {
                    ToastUtil.showToast("法人和管理员一致，无需上传")
                } else {
                    checkPermissionToScanIdCard(SCAN_TYPE_SINGLE_BACK)
                }
            }
        }
    }

    /**
     * Restyles both toggle buttons as a pair. For example, with isSame true, same_yes gets the
     * blue fill, a transparent stroke and white text, and same_no gets the white fill, a blue
     * stroke and the literal blue text. loadData false changes only the styling and keeps the
     * current fields.
     */
    private fun setSameUI(isSame: Boolean, loadData: Boolean = true) {
        this.isSame = isSame
        val colorPrimary2 = ContextCompat.getColorStateList(this, R.color.colors_button_blue)
        val colorPrimary4 = ContextCompat.getColorStateList(this, R.color.colors_button_white)
        val colorPrimary3 =
            ContextCompat.getColorStateList(this, R.color.colors_button_transparent)
        val checked =
            findViewById<QMUIRoundButton>(R.id.same_yes).background as QMUIRoundButtonDrawable
        val uncheck = findViewById<QMUIRoundButton>(R.id.same_no).background as QMUIRoundButtonDrawable
        checked.setBgData(if (isSame) colorPrimary2 else colorPrimary4)
        checked.setStrokeData(
            QMUIDisplayHelper.dpToPx(1),
            if (isSame) colorPrimary3 else colorPrimary2
        )
        findViewById<QMUIRoundButton>(R.id.same_yes).setTextColor(
            if (isSame) Color.WHITE else Color.parseColor(
                "#FF29A3FF"
            )
        )
        uncheck.setBgData(if (!isSame) colorPrimary2 else colorPrimary4)
        uncheck.setStrokeData(
            QMUIDisplayHelper.dpToPx(1),
            if (!isSame) colorPrimary3 else colorPrimary2
        )
        findViewById<QMUIRoundButton>(R.id.same_no).setTextColor(
            if (isSame) Color.parseColor(
                "#FF29A3FF"
            ) else Color.WHITE
        )
        if (loadData) {
            loadSameData(isSame)
        }
    }

    private fun loadSameData(locked: Boolean) {
        if (locked) {
            // Memory and disk caching are skipped, so the images are always fetched again from
            // their URLs.
            Glide.with(this)
                .load(legalPersonModel?.certiPicUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(iv_upload_1)
            Glide.with(this)
                .load(legalPersonModel?.certiPicUr2)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(iv_upload_2)
            tv_name.setText(legalPersonModel?.name)
            tv_id_card.setText(legalPersonModel?.certiCode)
            // For example, start "2020-01-01" and end "9999-01-01" become "2020.01.01-长期". A null
            // start gives the text "null" because of string concatenation.
            tv_date.setText(
                legalPersonModel?.effectiveStartime?.replace("-", ".") + "-" +
                        if (legalPersonModel?.effectiveEndtime == "9999-01-01") "长期" else
                            legalPersonModel?.effectiveEndtime?.replace("-", ".")
            )
            // The fields are locked so the shown legal person data cannot be edited in "same"
            // mode.
            tv_name.isEnabled = false
            tv_id_card.isEnabled = false
            tv_date.isEnabled = false
        } else {
            // Resets the form to placeholders and empty editable fields. The photo URLs already
            // stored in requestBody are not cleared.
            iv_upload_1.setImageResource(R.drawable.icon_upload_card)
            iv_upload_2.setImageResource(R.drawable.icon_upload_card)
            tv_name.setText("")
            tv_id_card.setText("")
            tv_date.setText("")
            tv_name.isEnabled = true
            tv_id_card.isEnabled = true
            tv_date.isEnabled = true
        }
    }

    private fun submitInfo() {
        if (isSame) {
            // In "same" mode the legal person is submitted alone and none of the form validation
            // runs.
            doVerify(listOf(legalPersonModel!!), true)
        } else {
            validateAndSubmit()
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: name, emoji in the name, ID
     * number, date range, front photo URL, back photo URL. Only after all of them pass are the
     * form values copied into requestBody.
     */
    private fun validateAndSubmit() {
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
        if (parseDate.isNullOrEmpty()) {
            ToastUtil.showToast("请输入正确的有效期格式")
            return
        }
        if (requestBody!!.certiPicUrl.isNullOrEmpty()) {
            ToastUtil.showToast("身份证头像面：请选择正确的图片")
            return
        }
        if (requestBody!!.certiPicUr2.isNullOrEmpty()) {
            ToastUtil.showToast("身份证国徽面：请选择正确的图片")
            return
        }
        requestBody!!.let {
            it.name = tv_name.text.toString().trim()
            it.certiCode = tv_id_card.text.toString().trim()
            // parseDate is read as start at index 0 and end at index 1 from what parseDateRange
            // returned.
            it.effectiveStartime = parseDate[0]
            it.effectiveEndtime = parseDate[1]
            // "1" is the type that fillFromOldInfo looks up as the manager.
            it.personType = "1"
        }
        if (isSame) {
            doVerify(listOf(requestBody!!), true)
        } else {
            // Legal person first, then manager, flagged as different people.
            doVerify(listOf(legalPersonModel!!, requestBody!!), false)
        }
    }

    /**
     * Copies optional fields from the scan result into requestBody. Null or empty extras are
     * skipped, so values already present are kept.
     */
    override fun fillExtraInfo(intent: Intent) {
        if (!intent.getStringExtra("extra_sex").isNullOrEmpty()) {
            requestBody!!.gender = intent.getStringExtra("extra_sex")
        }
        if (!intent.getStringExtra("extra_address").isNullOrEmpty()) {
            requestBody!!.address = intent.getStringExtra("extra_address")
        }
        if (!intent.getStringExtra("extra_birthday").isNullOrEmpty()) {
            requestBody!!.birthday = intent.getStringExtra("extra_birthday")
        }
        if (!intent.getStringExtra("extra_authority").isNullOrEmpty()) {
            requestBody!!.issueAuthority = intent.getStringExtra("extra_authority")
        }
    }

    private fun doVerify(list: List<PersonModel>, same: Boolean) {
        // The check avoids showing the dialog a second time if it is already up.
        if (!loadingDialog.isShowing) {
            loadingDialog.show()
        }
        val wrapper = VerifyShopWrapper()
        wrapper.personModelList = list
        // "0" marks the legal person and the manager as the same person, and "1" marks them as
        // different.
        wrapper.consistent = if (same) "0" else "1"
        // The unchecked cast throws if the "shops_model" extra is absent.
        wrapper.shopsModel = intent.getSerializableExtra("shops_model") as ShopsModel

        presenter.submitShop(wrapper)
            .subscribe(object : BaseObserver<BaseBean<Any>>() {
                override fun onNext(t: BaseBean<Any>) {
                    loadingDialog.hide()
                    ToastUtil.showToast("验证成功")
                    // The boolean tells the next screen whether this was a resubmission, because
                    // oldInfo was non-null.
                    VerifyEnterpriseInfoActivity.launch(
                        this@ManagerIdCardActivity, wrapper.shopsModel!!.shopsId,
                        oldInfo != null)
                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    super.onError(e)
                }
            })
    }

    /**
     * Restores a previous submission. A type "1" person becomes requestBody and a type "2" person
     * becomes legalPersonModel. When both exist, the type "1" person's fields and photos fill the
     * form. requestBody is never left null after this runs, which
     * the upload and validation code relies on through !!.
     */
    private fun fillFromOldInfo() {
        oldInfo?.let {
            // find takes the first match, so with duplicate types any later persons of the same
            // type are ignored.
            val manager = it.shopsPersons.find { person ->
                person.personType == "1"
            }
            val legalPerson = it.shopsPersons.find { person ->
                person.personType == "2"
            }
            if (legalPerson != null) {
                legalPersonModel = legalPerson
            }
            if (manager != null) {
                requestBody = manager
            } else {
                requestBody = PersonModel()
            }
            if (manager != null && legalPerson != null) {

                // The two are treated as the same person only when their ID numbers are equal.
                val sameCode = manager.certiCode == legalPerson.certiCode

                requestBody = manager
                tv_name.setText(requestBody?.name)
                tv_id_card.setText(requestBody?.certiCode)
                // Stored dates carry a time part, so "2020-01-01 00:00:00" becomes "2020.01.01".
                // The !! throws if the stored start date is null.
                val startDate =
                    requestBody?.effectiveStartime!!.replace("-", ".").replace("00:00:00", "").trim()
                val endDate = if (requestBody?.effectiveEndtime == "9999-01-01 00:00:00") "长期"
                else requestBody?.effectiveEndtime!!.replace("-", ".").replace("00:00:00", "")
                    .trim()
                tv_date.setText("$startDate-$endDate")

                Glide.with(this)
                    .load(requestBody?.certiPicUrl)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(iv_upload_1)
                Glide.with(this)
                    .load(requestBody?.certiPicUr2)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(iv_upload_2)

                // When both stored persons exist, the toggle starts on "same" only if their ID
                // numbers match, and the shared-person fields are then reloaded from
                // legalPersonModel; otherwise the restored fields stay.
                setSameUI(sameCode, sameCode)
            } else {
                // With only one stored person the toggle starts on "no". Fields are cleared to
                // empty inputs only when a legal person exists; a lone manager is not shown.
                setSameUI(false, legalPerson != null)
            }
        } ?: run {
            // With no earlier submission, an empty manager is created and the toggle keeps its
            // layout default.
            requestBody = PersonModel()
        }
    }

    companion object {
        fun start(
            context: Context?,
            shopsModel: ShopsModel,
            legalPersonModel: PersonModel,
            oldInfo: VerifyShopsPersonInfoResultBody? = null
        ) {
            // Does nothing when context is null. The extra keys match those read in initData and
            // doVerify.
            context?.let {
                val gotoIntent = Intent(it, ManagerIdCardActivity::class.java)
                gotoIntent.putExtra("shops_model", shopsModel)
                gotoIntent.putExtra("person_model", legalPersonModel)
                gotoIntent.putExtra("old_info", oldInfo)
                it.startActivity(gotoIntent)
            }
        }
    }
}
