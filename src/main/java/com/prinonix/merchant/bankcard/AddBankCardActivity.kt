/*
 * Lets a merchant bind a bank card. The name and ID number come from getShopsLawPerson and are
 * locked, the card number is looked up as it is typed, and the branch is chosen on a search
 * screen. Submitting validates the form and opens a verification-code dialog. A resend there calls
 * applyShopsBank, and its reply (mApplyShopsBank) must exist before an entered code is accepted.
 * The code and all collected fields go to addShopsBank, while mBankInfoBean, bankBranchName and
 * unionBankCode are filled by callbacks and read at submit time.
 */
package com.prinonix.merchant.bankcard

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.ApplyShopsBank
import com.prinonix.merchant.api.body.BankInfoBean
import com.prinonix.merchant.api.body.QueryShopsLawPerson
import com.prinonix.merchant.api.body.SearchBanksResultBody
import com.prinonix.merchant.api.body.ShopsBank
import com.prinonix.merchant.api.body.SignContractDto
import com.prinonix.merchant.api.body.SigningYunMemberDto
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.BankUtils
import com.prinonix.merchant.utils.ClickGuard
import com.prinonix.merchant.utils.showToast
import com.prinonix.merchant.verify.enterprise.SearchBankActivity
import com.prinonix.merchant.view.BankCardEditText
import com.prinonix.merchant.view.SendVerifyCodeDialog
import com.prinonix.merchant.view.SupportBankListDialog
import com.prinonix.merchant.web.WebActivity
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.FileUtils
import com.raldaro.toolslib.ValidatorUtil
import org.json.JSONObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add_bank_card.*

class AddBankCardActivity : BaseActivity(), AddBankCardContract.V {

    // True when the starting intent carried usableMoney = true. It changes the submit label, shows
    // the bind-first tip, and lets a successful bind open a returned URL instead of finishing.
    var fromUsableMoney: Boolean = false

    var supportBankListDialog: SupportBankListDialog? = null
    // Latest validated card lookup. It is null until a lookup passes, and again after a failed
    // one. Unless the user type is "3", both submitting and code entry need it.
    var mBankInfoBean: BankInfoBean? = null
    // Reply of a successful applyShopsBank call. Its bankName and tranceNum go into the final
    // ShopsBank request, and code entry is ignored while it is null.
    var mApplyShopsBank: ApplyShopsBank? = null
    // Created on the first showDialog and then kept, so later calls reuse it with the phone number
    // it was built with. addBankCardSure and onDestroy dismiss it and set it to null.
    var sendVerifyCodeDialog: SendVerifyCodeDialog? = null
    // Branch name and union bank id come from the search screen's result (request 62). An empty
    // branch name blocks submitting.
    var bankBranchName: String? = ""
    var unionBankCode: String? = ""
    // On a message whose what is 100, closes the loading dialog and finishes with result 100, the
    // same result a direct successful bind returns. onDestroy drops any pending messages.
    val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (100 == msg.what) {
                loadingDialog.dismiss()
                setResult(100)
                finish()
            }
        }
    }

    override fun getBarTitle(): String {
        return "银行卡认证"
    }

    override fun initBar() {
        mTopBar = topbar_white
    }

    // A single stateless instance that only closes whichever dialog it is attached to.
    private object DismissDialogAction : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    override fun initData() {
        super.initData()
        // The extra is read only when present, so a missing extra keeps the default false.
        if (intent.hasExtra("usableMoney")) {
            fromUsableMoney = intent.getBooleanExtra("usableMoney", false)
        }

        if (fromUsableMoney) {
            submit.text = "确定并签约"
        }
        queryShopsLawPerson()
    }

    // Created on first use in the card-number listener, and its lookup result arrives through the
    // subscribe there.
    val presenter by lazy {
        BankCardModel(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_bank_card
    }

    // Shows the loading dialog, fetches the name and ID number, and writes them into fields that
    // are then disabled, so they cannot be edited. Null values become empty text. The bind-first
    // tip appears only after success, and on error the fields stay editable.
    fun queryShopsLawPerson() {
        loadingDialog.show()
        ApiServices().merchantService
                .getShopsLawPerson()
                .compose(ResponseTransformer())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<QueryShopsLawPerson>>() {
                    override fun onNext(bean: BaseBean<QueryShopsLawPerson>) {
                        loadingDialog.hide()
                        et_name.setText(bean.data?.name ?: "")
                        et_id_card.setText(bean.data?.certiCode ?: "")

                        et_name.isEnabled = false
                        et_id_card.isEnabled = false

                        showTip()
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        super.onError(e)
                    }

                })
    }

    fun showTip() {
        if (fromUsableMoney) {
            QMUIDialog.MessageDialogBuilder(this)
                    .setTitle("温馨提示")
                    .setMessage("请先绑定银行卡！")
                    .addAction("我知道了", DismissDialogAction)
                    .create().show()
        }
    }

    override fun initView() {
        super.initView()
        support_bank_list.setOnClickListener {
            if (supportBankListDialog == null) {
                supportBankListDialog = SupportBankListDialog(this@AddBankCardActivity)
            }
            supportBankListDialog?.show()
        }


        // The asset maps the bank code returned by the card lookup to the name shown in bank_name.
        val data = FileUtils.readAssetFile(this, "BankName.json")

        // bank code -> display name lookup
        val bankNames = JSONObject(data)

        et_bank_card.listener = object : BankCardEditText.HandleListener {
            override fun onCardNumberChanged(cardNumber: String) {
                // The length counts the text exactly as passed, spaces included. For example,
                // "6222 0212 3456 7890" is 19 characters, passes, and is queried as 16 digits.
                // Every change past this length starts a new lookup, and each reply overwrites the
                // stored result.
                if (cardNumber.length > 15) {
                    presenter.query(cardNumber.replace(" ", ""))
                            .subscribe(object : BaseObserver<BankInfoBean>() {
                                override fun onNext(bean: BankInfoBean) {
                                    // mBankInfoBean holds only the latest validated result; an
                                    // invalid lookup clears it, so an earlier card's bank is not kept.
                                    if (bean.validated) {
                                        mBankInfoBean = bean
                                        // getString throws a JSONException if the bank code is not
                                        // a key in BankName.json.
                                        val bankName = bankNames.getString(bean.bank)
                                        bank_name.text = bankName
                                    } else {
                                        mBankInfoBean = null
                                        bank_name.text = "未知"
                                    }
                                }
                            })
                }
            }

        }


        submit.setOnClickListener {
            // Taps rejected by ClickGuard.canClick are dropped before any validation runs.
            if (!ClickGuard.canClick()) {
                return@setOnClickListener
            }
            submitData()
        }

        select_bank_name.setOnClickListener {
            if (!ClickGuard.canClick()) {
                return@setOnClickListener
            }
            // The chosen branch comes back in onActivityResult with request code 62.
            SearchBankActivity.startSearchForResultType0(this)
        }

    }

    // Signs the fund contract for the current user and opens the returned URL when it is
    // non-empty, finishing in either case. The loading dialog is hidden only on completion.
    fun fundContract() {
        val ma = AccountManager()
        loadingDialog.show()
        val dto = SignContractDto(ma.userId)
        ApiServices().merchantService
                .signFundContract(dto)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<String>>() {
                    override fun onNext(bean: BaseBean<String>) {
                        val url = bean.data
                        if (!url.isNullOrEmpty()) {
                            WebActivity.start(this@AddBankCardActivity, url, "", null)
                        }
                        finish()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        loadingDialog.hide()
                    }

                })
    }


    // Checks run in order and stop at the first failure with a toast. The order is name, ID number
    // (format checked by ValidatorUtil), card number with spaces removed, phone, branch, and
    // finally the card lookup. Only when every check passes does the code dialog open, with
    // identity type 1.
    fun submitData() {
        val name = et_name.text.toString()
        val idCard = et_id_card.text.toString()
        val bankNumber = et_bank_card.text.toString().replace(" ", "")
        val phoneNumber = shop_deposit.text.toString()

        if (name.isEmpty()) {
            showToast(this, "您还未填写姓名哦～")
            return
        }

        if (idCard.isEmpty() || !ValidatorUtil.checkIdCard(idCard)) {
            showToast(this, "您填写的身份证号不准确哦～")
            return
        }

        if (bankNumber.isEmpty()) {
            showToast(this, "您还未填写银行卡号哦～")
            return
        }

        // An empty phone number and an invalid one show the same message.
        if (phoneNumber.isEmpty() == false) {
            if (!ValidatorUtil.isMobileNumber(phoneNumber)) {
                showToast(this, "您填写的手机号码不准确哦~")
                return
            }
        } else {
            showToast(this, "您填写的手机号码不准确哦~")
            return
        }

        if (bankBranchName.isNullOrEmpty()) {
            showToast(this, "请选择开户支行")
            return
        }

        // User type "3" skips both card checks, so mBankInfoBean may still be null when the
        // request is built.
        if (AccountManager().userType != "3") {
            if (mBankInfoBean == null) {
                showToast(this, "不支持该银行卡")
                return
            }

            if (BankUtils.getOrCreate(applicationContext)!!.supportBank(mBankInfoBean!!.bank)) {
                showToast(this, "不支持该银行卡")
                return
            }
        }

        showDialog(bankNumber, idCard, 1, name, phoneNumber)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 62 with RESULT_OK and a "bank" extra updates the branch, so a cancel keeps
        // the earlier choice.
        if (62 == requestCode) {
            if (data == null) {
                return
            }
            if (Activity.RESULT_OK == resultCode) {
                if (data.hasExtra("bank")) {
                    val bankBean = data.getSerializableExtra("bank") as SearchBanksResultBody
                    bankBranchName = bankBean.unionBankName
                    unionBankCode = bankBean.unionBankId
                    shop_bank_name.text = bankBranchName
                }
            }
        }
    }

    // Sends the card details to applyShopsBank and, on code 200, stores the reply for the code
    // dialog. No ResponseTransformer is applied here, so the reply's code is checked directly, and
    // failures hide the loading dialog and show msg or a generic server message.
    fun signingYun(bankNumber: String, idCard: String, identityType: Int, name: String, phoneNumber: String) {
        val dto = SigningYunMemberDto(AccountManager().userId, bankNumber, idCard, 1, name, phoneNumber)
        ApiServices().merchantService
                .applyShopsBank(dto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<ApplyShopsBank>>() {
                    override fun onNext(bean: BaseBean<ApplyShopsBank>) {
                        if (200 == bean.code) {
                            mApplyShopsBank = bean.data!!
                            showToast(this@AddBankCardActivity, "发送成功")
                        } else if (!bean.msg.isNullOrEmpty()) {
                            loadingDialog.hide()
                            showToast(this@AddBankCardActivity, bean.msg)
                        } else {
                            loadingDialog.hide()
                            showToast(this@AddBankCardActivity, "服务器异常，请稍后再试")
                        }
                    }

                })
    }


    // The listener is replaced on every call, so it captures the field values of the latest
    // submit. The dialog is made non-cancelable and shown only if it is not already showing.
    fun showDialog(bankNumber: String, idCard: String, identityType: Int, name: String, phoneNumber: String) {
        if (sendVerifyCodeDialog == null) {
            sendVerifyCodeDialog = SendVerifyCodeDialog(phoneNumber, this)
        }
        sendVerifyCodeDialog!!.setListener(object : SendVerifyCodeDialog.Listener {
            override fun onVerifyCodeSubmit(code: String?) {
                // The code is accepted only after signingYun has returned code 200 (which sets
                // mApplyShopsBank) and, except for user type "3", a card lookup has passed
                // validation (which sets mBankInfoBean). Until then, taps on submit do nothing and
                // show no message.
                if (mApplyShopsBank == null || (mBankInfoBean == null && AccountManager().userType != "3")) {
                    return
                }

                if (code.isNullOrEmpty()) {
                    showToast(this@AddBankCardActivity, "您还未填写验证码哦～")
                    return
                }

                // The dialog is hidden here, and addBankCardSure then dismisses it and clears the
                // reference.
                sendVerifyCodeDialog!!.hide()

                // For user type "3" the bank field may be null. Missing branch values are sent as
                // empty strings.
                val req = ShopsBank(AccountManager().userId, bankNumber
                        , mBankInfoBean?.bank, mApplyShopsBank!!.bankName, "1"
                        , idCard, name, phoneNumber, mApplyShopsBank!!.tranceNum
                        , code, bankBranchName ?: "", unionBankCode ?: "")

                addBankCardSure(req)
            }

            override fun onResend() {
                // Resend applies again with the same values, and a success replaces
                // mApplyShopsBank and its tranceNum.
                signingYun(bankNumber, idCard, identityType, name, phoneNumber)
            }

        })

        if (!sendVerifyCodeDialog!!.isShowing) {
            sendVerifyCodeDialog!!.setCancelable(false)
            sendVerifyCodeDialog!!.show()
        }

    }


    // Submit stays disabled during the request and is re-enabled on the URL path, the msg and
    // errorStr failure paths and onError. Clearing the dialog here means the next showDialog
    // builds a fresh one with the current phone number.
    fun addBankCardSure(shopBank: ShopsBank) {
        submit.isEnabled = false

        if (sendVerifyCodeDialog != null) {
            sendVerifyCodeDialog!!.dismiss()
            sendVerifyCodeDialog = null
        }

        loadingDialog.show()
        ApiServices().merchantService
                .addShopsBank(shopBank)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<Any>>() {
                    override fun onNext(bean: BaseBean<Any>) {
                        if (200 == bean.code) {
                            // With usableMoney and a non-empty string in data, the returned URL is
                            // opened and this screen stays open without setting a result. Any
                            // other success finishes with result 100.
                            if (fromUsableMoney && bean.data is String && !(bean.data as String).isNullOrEmpty()) {
                                submit.isEnabled = true
                                loadingDialog.dismiss()
                                WebActivity.start(this@AddBankCardActivity, bean.data as String, "", null)
                            } else {
                                showToast(this@AddBankCardActivity, "绑卡成功！")
                                setResult(100)
                                loadingDialog.dismiss()
                                finish()
                            }
                        } else if (!bean.msg.isNullOrEmpty()) {
                            submit.isEnabled = true
                            loadingDialog.hide()
                            showToast(this@AddBankCardActivity, bean.msg)
                        } else if (!bean.errorStr.isNullOrEmpty()) {
                            submit.isEnabled = true
                            loadingDialog.hide()
                            showToast(this@AddBankCardActivity, bean.errorStr)
                        }
                    }

                    override fun onError(e: Throwable) {
                        submit.isEnabled = true
                        loadingDialog.dismiss()
                        super.onError(e)
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a code dialog that is still open, so it does not outlive the activity.
        if (sendVerifyCodeDialog != null) {
            sendVerifyCodeDialog?.dismiss()
            sendVerifyCodeDialog = null
        }
        mHandler.removeCallbacksAndMessages(null)
    }

    // Requests an SMS to the given phone number. A non-200 reply shows msg only when it is
    // non-empty.
    fun sendMsg(phone: String) {
        ApiServices().merchantService
                .sendMsg(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<Any>>() {
                    override fun onNext(bean: BaseBean<Any>) {
                        if (bean.code == 200) {
                            showToast(this@AddBankCardActivity, "发送成功")
                        } else if (bean.msg.length > 0) {
                            showToast(this@AddBankCardActivity, bean.msg)
                        }
                    }

                })
    }


}
