/*
 * Withdrawal screen that loads the withdrawable balance and the card in use on start, lets the
 * user enter an amount and pick a card, and confirms with a six-digit password before posting the
 * withdrawal. Each edit of money_et restarts a 200 ms delayed message to mHandler, which enables
 * or disables submit against a threshold that depends on the user type. submitCash checks the
 * amount against canCashMoney, maxCashMoney and a floor, then showPswDialog shows the fee and
 * passes a WithDraw to cash. A card picked in BankCardActivity (request 100) replaces bankCard,
 * and returning from password setup (request 103) reloads the card data, which also refreshes
 * mHasPayPsw.
 */
package com.prinonix.merchant.fund

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.BankCard
import com.prinonix.merchant.api.body.BankInfo
import com.prinonix.merchant.api.body.QueryAccountDetail
import com.prinonix.merchant.api.body.WithDraw
import com.prinonix.merchant.bankcard.BankCardActivity
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.AppHelper
import com.prinonix.merchant.utils.BankUtils
import com.prinonix.merchant.utils.ClickGuard
import com.prinonix.merchant.utils.showToast
import com.prinonix.merchant.utils.PriceInputFilter
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.view.PasswordInputDialog
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.NumberUtils
import com.raldaro.toolslib.ValidatorUtil
import com.zuoja.android.sdklib.liveness.util.DensityUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_tixian.*

class TixianActivity : BaseActivity() {

    // Card that withdrawals go to, set by getBankCardData or by the picker result; while it is
    // null, mHandler leaves the button alone and submitCash stops with a toast.
    var bankCard: BankCard? = null
    // Withdrawable balance from getAccountDetail; submitCash rejects amounts above it, and
    // all_cash_tv fills it in when it does not exceed maxCashMoney.
    var canCashMoney = 0.0
    // Per-withdrawal cap; showBankCard replaces it with the card's singleQuota when that is
    // present and resets it to 50000 otherwise.
    var maxCashMoney = 50000.0

    // Backgrounds for submit in its enabled and disabled states; both are built in initView and
    // swapped by mHandler, and they stay null until initView runs.
    var canSubmit: QMUIRoundButtonDrawable? = null
    var canNotSubmit: QMUIRoundButtonDrawable? = null
    val TIME: Long = 200  //输入变动后刷新提交按钮的延时
    /** 是否已设置支付密码 */
    var mHasPayPsw: Boolean = false

    // Runs the amount checks in order and stops at the first failure with a toast: empty field,
    // non-positive value, above balance, above cap, below 1.01, then no card. For example, with
    // canCashMoney 300 and maxCashMoney 50000, an entry of 0.5 passes the first three amount
    // checks and fails the 1.01 floor. The password dialog opens only when every check passes and
    // ClickGuard.canClick returns true.
    fun submitCash() {
        val aliAccount = alipay_et.text.toString().replace(" ", "")
        // Without a pay password, a user holding permission "36" is sent to set one (request code
        // 103); a user without it sees a toast and the withdrawal stops.
        if (!mHasPayPsw) {
            // 判断是否操作员
            if (AccountManager().hasPermission("36")){
                showToast(this@TixianActivity, "请先设置交易密码")
                DealPwdActivity.start(this, 0, 103)
                return
            } else {
                ToastUtil.showToast("请联系管理员申请权限")
                return
            }
        }
        val text = money_et.text.toString()
        if (text.isEmpty()) {
            showToast(this@TixianActivity, "请输入提现金额")
            return
        }
        // Spaces are stripped before parsing, so "1 000" is read as 1000.0.
        val money = money_et.text.toString().replace(" ", "").toDouble()
        if (money <= 0) {
            showToast(this@TixianActivity, "提现金额异常")
            return
        }
        if (money > canCashMoney) {
            showToast(this@TixianActivity, "提现金额超出余额")
            return
        }
        if (money > maxCashMoney) {
            showToast(this@TixianActivity, "每笔提现金额不能大于${maxCashMoney}元")
            return
        }
        if (money < 1.01) {
            showToast(this@TixianActivity, "提现金额需大于1.0元")
            return
        }
        if (bankCard == null || bankCard!!.bankCard.isNullOrEmpty()) {
            showToast(this@TixianActivity, "请选择提现银行卡")
            return
        }
        // When ClickGuard.canClick returns false, the tap does nothing and no dialog opens.
        if (ClickGuard.canClick()) {
            showPswDialog(money)
        }
    }

    /**
     * 提示框
     */
    fun showTipDialog(str: String) {
        // Single-button message dialog whose only action is the shared TipDialogDismissAction,
        // which closes it.
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage(str)
            .addAction("确认", TipDialogDismissAction)
            .create()
            .show()
    }

    /**
     * 限额说明提示框
     * @param str 限额
     */
    fun showLimitDialog(str: String) {
        // Same dialog shape as showTipDialog, but the message wraps the given cap text unchanged,
        // e.g. "50000" gives "每笔提现金额不能大于50000元".
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage("每笔提现金额不能大于${str}元")
            .addAction("确认", LimitDialogDismissAction)
            .create()
            .show()
    }

    // Shows the loader, fetches the account detail on the io scheduler and handles the result on
    // the main thread; the loader is hidden in onError or onComplete, not in onNext.
    fun getAccountDetail() {
        loadingDialog.show()
        ApiServices().merchantService.getAccountDetail()
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseBean<QueryAccountDetail>>() {
                // A zero balance is written as "0.00" explicitly; any other value is formatted as
                // money, e.g. 12.5 shows as "12.50".
                override fun onNext(baseBean: BaseBean<QueryAccountDetail>) {
                    // When data is null, the label and canCashMoney are left as they were, so the
                    // balance stays at its initial 0.0 on the first load.
                    if (baseBean.getData() != null) {
                        if (baseBean.getData()?.accAmountUnFree == 0.0) {
                            cash_money_tv!!.text = "可提现金额¥0.00"
                            canCashMoney = 0.0
                        } else {
                            cash_money_tv!!.text = "可提现金额¥" + NumberUtils.formatMoney(baseBean.getData()?.accAmountUnFree)
                            // A null accAmountUnFree is not equal to 0.0, so it lands in this
                            // branch, and canCashMoney falls back to 0.0 through the elvis
                            // operator.
                            canCashMoney = baseBean.getData()?.accAmountUnFree ?: 0.0
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    // The loader is hidden before the error is handed to the base observer's own
                    // handling.
                    super.onError(e)
                }

                override fun onComplete() {
                    super.onComplete()
                    loadingDialog.hide()
                }
            })
    }

    // Posts the withdrawal. Success needs both non-null data and code 200, after which a toast
    // shows and the activity finishes. Otherwise the toast shows msg, or errorStr when msg is
    // empty, or nothing when both are empty.
    fun cash(withDraw: WithDraw) {
        loadingDialog.show()
        ApiServices().merchantService.withdraw(withDraw)
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseBean<Any>>() {
                override fun onNext(baseBean: BaseBean<Any>) {
                    loadingDialog.hide()
                    if (baseBean.getData() != null && 200 == baseBean.getCode()) {
                        showToast(this@TixianActivity, "提现申请已提交！")
                        finish()
                    } else {
                        if (baseBean.getMsg().isNotEmpty()) {
                            showToast(this@TixianActivity, baseBean.getMsg())
                        } else {
                            if (baseBean.getErrorStr().isNotEmpty()) {
                                showToast(this@TixianActivity, baseBean.getErrorStr())
                            }
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    loadingDialog.hide()
                    super.onError(throwable)
                }

                override fun onComplete() {
                    super.onComplete()
                    loadingDialog.hide()
                }
            })
    }

    // Opens the password dialog with the amount and a fee string. The fee is 1.00 unless the user
    // type is "3" and a card is set: a bankType 1 card then costs a flat 10.00, and any other card
    // costs 0.25% of the amount run through ValidatorUtil.calcFee. For example, 2000 gives a raw
    // fee of 5.0 before calcFee formats it.
    fun showPswDialog(payMoney: Double) {
        val dialog = PasswordInputDialog(this)
        dialog.show()
        val userType = AccountManager().userType
        var str = "1.00"

        val bankCardNow = bankCard
        if ("3" == userType && bankCardNow != null) {
            // 计算收费金额
            if (1 == bankCardNow.bankType) {
                // 10元
                str = "10.00"
            } else {
                val serviceFee = payMoney * 0.0025
                str = ValidatorUtil.calcFee(serviceFee)
            }
        }

        // The amount is passed as Double.toString, so an entry of 100 reaches the dialog as
        // "100.0".
        dialog.setData(payMoney.toString(), str,true)
        dialog.setListener(object : PasswordInputDialog.PasswordListener {
            override fun onInputComplete(password: String) {
                // Only a password of exactly six characters proceeds; any other length shows the
                // toast, and the dialog stays open.
                if (password.length == 6) {
                    if (ClickGuard.canClick()) {
                        dialog.dismiss()
                        // Only the AppHelper.encrypt result is placed into WithDraw; the entered
                        // text itself is not passed on by this code.
                        val encryptPwd = AppHelper.encrypt(password)
                        // bankCard is read when input completes, not when the dialog opened. The
                        // amount goes as its Double string, e.g. "250.0", together with the card
                        // number, the user id, the encrypted password and the card's bankType.
                        val withdraw = WithDraw(payMoney.toString(), bankCard!!.bankCard, AccountManager().userId,
                            encryptPwd, bankCard!!.bankType)
                        cash(withdraw)
                    }
                } else {
                    showToast(this@TixianActivity, "您还未填写密码哦～")
                }
            }
        })
    }

    // Message 100 is the delayed refresh of submit. It parses the current amount, with an empty
    // field counting as 0.0, and enables submit only above the threshold: 10 for user type "3" and
    // 1 otherwise. For example, user type "3" with 10 entered stays disabled, while 10.01 enables
    // it. The resulting enabled state then picks the text color and the canSubmit or canNotSubmit
    // background.
    val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                100 -> {
                    var sm = money_et.text.toString().replace(" ", "")
                    var money = 0.0
                    if (sm.isNotEmpty()) {
                        money = sm.toDouble()
                    }
                    // With no card loaded, the refresh returns early, and the button keeps its
                    // previous text, state and background.
                    if (null==bankCard) {
                        return
                    }
                    if (AccountManager().userType == "3") {
                        submit.isEnabled=money > 10
                        if (money <= 10) {
                            submit.text = "金额不大于10元不可提现"
                        } else {
                            submit.text = "确认提现"
                        }
                    } else {
                        submit.isEnabled=money > 1
                        if (money <= 1) {
                            submit.text = "金额不大于1元不可提现"
                        } else {
                            submit.text = "确认提现"
                        }
                    }
                    if (submit.isEnabled) {
                        submit.setTextColor(resources.getColor(com.prinonix.merchant.R.color.white))
                        submit.background = canSubmit
                    } else {
                        submit.setTextColor(resources.getColor(com.prinonix.merchant.R.color.c_ffb4b4b4))
                        submit.background = canNotSubmit
                    }
                }
            }
        }
    }

    // Loads the card in use; no ResponseTransformer is applied here, so code and data are checked
    // in onNext. setPayPswBack is true only from onActivityResult 103; in that case the loader is
    // shown and the icon-code, color and drawable steps are skipped.
    fun getBankCardData(setPayPswBack:Boolean=false){
        if(setPayPswBack) {
            loadingDialog.show()
        }
        ApiServices().merchantService.getBeingUseBank()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<BankCard>>() {
                    override fun onNext(baseBean: BaseBean<BankCard>) {
                        // dismiss is called in onNext, onError and onComplete, so the loader
                        // closes on whichever of these runs first.
                        loadingDialog.dismiss()
                        //卡种名称
                        var bankUtils:BankUtils?
                        var bankInfo:BankInfo? = null
                        if (200 == baseBean.code && baseBean.data != null) {
                            // dealFlag sets mHasPayPsw, which submitCash checks before any amount
                            // check.
                            mHasPayPsw = baseBean.data!!.dealFlag!!
                            bankCard = baseBean.data
                            // An empty bankName counts as no bound card: a toast shows and
                            // bankInfo stays null, so the default icon code and color apply below.
                            if (bankCard!!.bankName.isNullOrEmpty()) {
                                showToast(this@TixianActivity, "尚未绑定银行卡")
                                bankInfo = null
                            } else {
                                bankUtils = BankUtils.getOrCreate(this@TixianActivity)
                                bankInfo = bankUtils!!.getOneBankInfoForBankName(bankCard!!.bankName)
                            }
                            //图标名称
                            if(!setPayPswBack) {
                                // The icon code defaults to bank_001. It changes only when
                                // bankInfo was found and the card's bankType is not 1, e.g. an
                                // icon code of 007 gives bank_007.
                                var code = "bank_001"
                                if (null != bankInfo) {
                                    if (1 != bankCard!!.bankType) {
                                        code = "bank_" + bankInfo!!.bankIconCode
                                    }
                                }
                                //图标颜色
                                bankCard!!.bankColor = bankInfo?.bankMainColor ?: "#ff5b8ef4"
                                bankUtils = BankUtils.getOrCreate(this@TixianActivity)
                                bankCard!!.drawableId = bankUtils!!.getResourceImgId(code)
                            }
                            // Also runs for a card with an empty bankName; there showBankCard only
                            // resets the top-bar button and maxCashMoney.
                            showBankCard(bankCard!!)
                        } else {
                            if (baseBean.msg.isNotEmpty()) {
                                showToast(this@TixianActivity, baseBean.msg)
                            }
                        }
                    }
                    override fun onError(e: Throwable) {
                        loadingDialog.dismiss()
                        super.onError(e)
                    }
                    override fun onComplete() {
                        loadingDialog.dismiss()
                        super.onComplete()
                    }
                })
    }

    // Fills the card row only when bankName is present: the icon, the bank name with the last four
    // digits of the number, and the img_public marker. The marker is shown for bankType 1, hidden
    // for 0 and left unchanged for any other value.
    fun showBankCard(info: BankCard){
        if (!info.bankName.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.bank_imgv).setImageResource(info.drawableId)
            // The last four characters are kept, so a number ending in 6789 shows as "name（6789）";
            // a number shorter than four characters gives a negative start index.
            val bankCardNo = info.bankCard.substring(info.bankCard.length - 4)
            val bankStr = "${info.bankName}（${bankCardNo}）"
            findViewById<TextView>(R.id.bank_name_tv).text = bankStr
            if(info.bankType==0) {
                findViewById<ImageView>(R.id.img_public).visibility = View.GONE
            }else if(1 == info.bankType){
                findViewById<ImageView>(R.id.img_public).visibility = View.VISIBLE
            }
        }
        // The previous card's "限额说明" button goes; an empty quota restores the default cap and a
        // non-empty one must parse as a Double.
        mTopBar?.removeAllRightViews()
        if (info.singleQuota.isNullOrEmpty()) {
            maxCashMoney = 50000.0
        } else {
            maxCashMoney = info.singleQuota.toDouble()
            // The button gets a freshly generated view id on each call, and its click shows the
            // singleQuota text exactly as stored.
            val button: Button? = mTopBar?.addRightTextButton("限额说明", QMUIViewHelper.generateViewId())
            button?.setTextSize(13f)
            button?.setOnClickListener {
                showLimitDialog(info.singleQuota)
            }
        }

    }

    // Wires the amount filter and the delayed watcher, the card picker, fill-all and submit
    // clicks, the two submit backgrounds and the fee tip. canSubmit and canNotSubmit exist only
    // after this runs, which mHandler relies on.
    override fun initView() {
        super.initView()
        money_et.filters = arrayOf(PriceInputFilter())

        money_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                //延时刷新提交按钮状态：输入停止一段时间后再更新
                if (mHandler.hasMessages(100)) {
                    mHandler.removeMessages(100)   //移除之前的计时
                }
                // Each keystroke restarts the 200 ms wait, so a burst of typing produces a single
                // refresh after the last change.
                mHandler.sendEmptyMessageDelayed(100, TIME)
            }
        })
        layout_select_bank_card.setOnClickListener {
            val bankCardIntent = Intent(this@TixianActivity, BankCardActivity::class.java)
            // Request code 100 is sent both as an extra and as the result request;
            // onActivityResult accepts result code 200 with a serialized BankCard under "data".
            bankCardIntent.putExtra("requestCode", 100)
            startActivityForResult(bankCardIntent, 100)
        }
        all_cash_tv.setOnClickListener {
            // Fills in the smaller of balance and cap, e.g. a balance of 80000 with a cap of 50000
            // fills "50000.0". Replacing the text fires the watcher, so the button refresh
            // follows.
            if (canCashMoney <= maxCashMoney) {
                money_et.text = Editable.Factory.getInstance().newEditable(canCashMoney.toString())
            } else {
                money_et.text = Editable.Factory.getInstance().newEditable(maxCashMoney.toString())
            }
        }
        // Both drawables use a fixed 5dp corner radius and differ only in fill color.
        canSubmit =  QMUIRoundButtonDrawable().apply {
            setIsRadiusAdjustBounds(false)
            cornerRadius= DensityUtil.dp2px(this@TixianActivity, 5f)
            setBgData(ColorStateList.valueOf(resources.getColor(R.color.c_ff29a3ff)))
        }
        canNotSubmit = QMUIRoundButtonDrawable().apply {
            setIsRadiusAdjustBounds(false)
            cornerRadius= DensityUtil.dp2px(this@TixianActivity, 5f)
            setBgData(ColorStateList.valueOf(resources.getColor(R.color.c_ffe5e5e5)))
        }
        submit.setOnClickListener { submitCash() }

        // User type "3" sees the flat 10-yuan text only when the card has bankType 1; a missing
        // card or any other type gets the 0.25% text. All other users get the 1-yuan fee tip.
        cash_tip.setOnClickListener {
            if("3"==AccountManager().userType){
                if (null != bankCard && 1 == bankCard!!.bankType) {
                    // 对公账户
                    showTipDialog("对公账户提现服务费为每笔10元，提现金额不大于10元时不可提现")
                }else{
                    showTipDialog("对公账户提现到法人银行卡时提现服务费标准为0.25%")
                }
            }else{
                showTipDialog("提现服务费为每笔1元，提现金额不大于1元时不可提现；\n提现到账时间为1~7个工作日。")
            }
        }
    }

    // For request 100 with result 200, a non-null BankCard under "data" replaces bankCard and is
    // redrawn. The icon lookup in getBankCardData does not rerun, so the picker's drawableId is
    // shown. For request 103 with result 200, card data is reloaded to pick up the new dealFlag.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == 200 && data != null) {
            if (data.hasExtra("data")) {
                val card = data.getSerializableExtra("data") as BankCard?
                if (null != card){
                    bankCard = card
                    showBankCard(bankCard!!)
                }
            }
        } else if (requestCode == 103 && resultCode == 200) {
            // 交易密码设置成功，刷新页面
            getBankCardData(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending refresh message so that none is handled after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun initBar() {
        // showBankCard reaches mTopBar only through ?. calls, so if this view is missing, the
        // limit button is simply not added.
        mTopBar = findViewById(com.prinonix.merchant.R.id.topbar_white)
    }

    // Starts both requests together; they complete independently, and getBankCardData with its
    // default false fills in the card icon and color.
    override fun initData() {
        super.initData()
        getAccountDetail()
        getBankCardData()
    }

    override fun getBarTitle(): String = "提现"

    override fun getLayoutId(): Int = R.layout.activity_tixian
}
