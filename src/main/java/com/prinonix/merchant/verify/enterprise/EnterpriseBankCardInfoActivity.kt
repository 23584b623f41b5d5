/*
 * Collects an enterprise's legal-representative phone, account number, parent bank and branch for
 * business verification and submits them through VerifyRepository. The data lives in one
 * VerifyBusinessBody held in requestBody. initView builds it through fillUI, either empty for the
 * current shop or prefilled from earlier materials that are passed in or fetched when
 * resubmitting. The bank pickers in SearchBankActivity write their choices into the body through
 * onActivityResult. On submit, the typed fields are copied in and the body is sent, then the user
 * center is reloaded and saved before MainActivity opens. requestBody must already be set when a
 * picker result or a submit arrives.
 */
package com.prinonix.merchant.verify.enterprise

import android.app.Activity
import android.content.Intent
import android.view.View
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.SearchBanksResultBody
import com.prinonix.merchant.api.body.UserCenter
import com.prinonix.merchant.api.body.VerifyBusinessBody
import com.prinonix.merchant.api.body.VerifyEnterpriseBankInfoResultBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.index.MainActivity
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.isPhoneNumber
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.verify.check.VerifyContract
import com.prinonix.merchant.verify.check.VerifyRepository
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import kotlinx.android.synthetic.main.activity_enterprise_bank_card_info.*

/**
 * 企业认证银行卡信息填写
 */
class EnterpriseBankCardInfoActivity : BaseActivity(), View.OnClickListener, VerifyContract.VerifyView {

    // Parent bank chosen in the picker; its union name and code become parentBankName and
    // parentBankCode.
    var bank: SearchBanksResultBody? = null
    // Branch chosen in the picker; its union name and id become bankName and unionBank.
    var subBank: SearchBanksResultBody? = null
    var oldInfo: VerifyEnterpriseBankInfoResultBody? = null
    var requestBody: VerifyBusinessBody? = null
    // Set from the "again" extra; when true, fillUI prefills the form from earlier materials
    // instead of starting empty.
    var again = false

    // Lazy, so the repository is created on first use with this activity as its view.
    val presenter by lazy { VerifyRepository(this) }

    override fun getBarTitle() = "提交认证材料"

    override fun getLayoutId() = R.layout.activity_enterprise_bank_card_info

    override fun initBar() {
        mTopBar = topbar_white
    }

    // Both extras are checked with hasExtra, so a missing one leaves again false and oldInfo null.
    override fun initData() {
        super.initData()
        if (intent.hasExtra("again")) {
            again = intent.getBooleanExtra("again", false)
        }
        if (intent.hasExtra("old_info")) {
            oldInfo = intent.getSerializableExtra("old_info") as VerifyEnterpriseBankInfoResultBody?
        }
    }

    override fun initView() {
        super.initView()
        submit.setOnClickListener(this)
        tv_bank_name.setOnClickListener(this)
        tv_sub_bank_name.setOnClickListener(this)
        fillUI()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as a cancelled picker, leaves the body and labels
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // This code comes from startSearchForResult, launched from the bank name label, so
                // the result is the parent bank.
                SearchBankActivity.REQUEST_CODE_TYPE_1 -> {
                    if (data != null) {
                        bank = data.getSerializableExtra("bank") as SearchBanksResultBody
                        // The !! calls assume fillUI already set requestBody and the returned bank
                        // carries a union name and code; a null in either throws here.
                        requestBody!!.parentBankName = bank!!.unionBankName!!
                        requestBody!!.parentBankCode = bank!!.unionBankCode!!
                        tv_bank_name.text = bank?.unionBankName
                    }
                }

                // This code comes from startSearchForResultType0, launched from the branch label,
                // so the result fills the branch fields.
                SearchBankActivity.REQUEST_CODE_TYPE_0 -> {
                    if (data != null) {
                        subBank = data.getSerializableExtra("bank") as SearchBanksResultBody
                        requestBody!!.bankName = subBank!!.unionBankName!!
                        requestBody!!.unionBank = subBank!!.unionBankId!!
                        tv_sub_bank_name.text = subBank?.unionBankName
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.submit -> {
                doSubmit()
            }

            R.id.tv_bank_name -> {
                SearchBankActivity.startSearchForResult(this)
            }

            R.id.tv_sub_bank_name -> {
                SearchBankActivity.startSearchForResultType0(this)
            }
        }
    }

    // The checks run in order and only the first failure is toasted. For example, an empty phone
    // and an empty account show just the phone message. The bank labels are checked by their text,
    // so prefilled text counts as chosen.
    private fun doSubmit() {
        if (et_phone.text.toString().trim().isEmpty()) {
            ToastUtil.showToast("请输入法人手机号")
        } else if (!isPhoneNumber(et_phone.text.toString().trim())) {
            ToastUtil.showToast("请输入正确的法人手机号")
        } else if (et_account.text.toString().trim().isEmpty()) {
            ToastUtil.showToast("请输入企业账号")
        } else if (tv_bank_name.text.toString().trim().isEmpty()) {
            ToastUtil.showToast("请选择开户行名称")
        } else if (tv_sub_bank_name.text.toString().trim().isEmpty()) {
            ToastUtil.showToast("请选择开户行支行名称")
        } else {
            // On success the dialog stays up; refreshUserInfo shows it again and hides it when the
            // user center call ends.
            loadingDialog.show()
            // Only the phone and account are copied here; the bank fields were already written by
            // the pickers or by fillOldData.
            requestBody!!.legalPhone = et_phone.text.toString().trim()
            requestBody!!.accountNo = et_account.text.toString().trim()
            presenter.submitBusiness(requestBody!!).subscribe(object : BaseObserver<BaseBean<Any>>() {
                override fun onNext(t: BaseBean<Any>) {
                    refreshUserInfo()
                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    super.onError(e)
                }
            })
        }
    }

    // Sets requestBody in one of three cases: a first submission gets an empty body; a
    // resubmission with oldInfo is prefilled right away; without oldInfo, the earlier materials
    // are fetched first.
    private fun fillUI() {
        if (again) {
            if (oldInfo == null) {
                // On a resubmission with no "old_info" extra, the previous materials are fetched
                // from the server. Until they come, and if the fetch fails or returns no data, an
                // empty body for the current shop is used instead.
                requestBody = VerifyBusinessBody()
                requestBody!!.shopsId = AccountManager().userId
                presenter.getEnterpriseBankInfo().subscribe(object : BaseObserver<BaseBean<VerifyEnterpriseBankInfoResultBody>>() {
                    override fun onNext(t: BaseBean<VerifyEnterpriseBankInfoResultBody>) {
                        // When the response has no data, a fresh body for the current shop
                        // replaces the one created before the request.
                        oldInfo = t.data
                        if (oldInfo != null) {
                            fillOldData()
                        } else {
                            requestBody = VerifyBusinessBody()
                            requestBody!!.shopsId = AccountManager().userId
                        }
                    }

                    override fun onError(e: Throwable) {
                        // After this toast, the empty body created before the request stays in
                        // place, so the user can still fill in the form by hand.
                        ToastUtil.showToast("拉取历史提交材料失败，请重新进入页面或重新填写材料")
                        super.onError(e)
                    }
                })
            } else {
                fillOldData()
            }
        } else {
            requestBody = VerifyBusinessBody()
            requestBody!!.shopsId = AccountManager().userId
        }
    }

    // Always starts from a new body, so earlier picker choices are dropped. Stored values then
    // overwrite every field, shopsId included.
    private fun fillOldData() {
        requestBody = VerifyBusinessBody()
        requestBody!!.shopsId = AccountManager().userId
        // When shopsBank is null, the body keeps the current shop id and its defaults, and the
        // inputs are filled from those.
        oldInfo?.shopsBank?.run {
            requestBody!!.shopsId = shopsId
            requestBody!!.legalPhone = reserMobile
            requestBody!!.accountNo = bankCard
            requestBody!!.parentBankName = bankName
            requestBody!!.parentBankCode = bankCode
            requestBody!!.bankName = bankBranchName
            requestBody!!.unionBank = unionBank
        }
        // The inputs are filled from the body rather than from oldInfo, so the form and the body
        // agree.
        et_phone.setText(requestBody!!.legalPhone)
        et_account.setText(requestBody!!.accountNo)
        tv_bank_name.text = requestBody!!.parentBankName
        tv_sub_bank_name.text = requestBody!!.bankName
    }

    // Runs after a successful submit. It saves the returned user center through AccountManager
    // before opening MainActivity; on error the dialog is hidden and the user stays on this page.
    private fun refreshUserInfo() {
        loadingDialog.show()
        presenter.getUserCenter().subscribe(object : BaseObserver<BaseBean<UserCenter>>() {
            override fun onNext(t: BaseBean<UserCenter>) {
                AccountManager().saveUserInfo(t.data)
                loadingDialog.hide()
                MainActivity.start(this@EnterpriseBankCardInfoActivity)
            }

            override fun onError(e: Throwable) {
                loadingDialog.hide()
                super.onError(e)
            }
        })
    }
}
