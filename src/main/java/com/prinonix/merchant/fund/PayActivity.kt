/*
 * Runs a deposit (top-up) screen. The amount comes from the launching intent, and the bank card in
 * use is loaded from the merchant service. The user picks one of four options and taps submit,
 * which sends a deposit request through submitSettledInBond. For option 1 the returned order
 * string goes to the Alipay SDK on a worker thread, and the result comes back through mHandler.
 * For option 2 the response is parsed into a WeChat Pay request sent through api, and the outcome
 * arrives as a local "actWXPay" broadcast. Option 3 asks for a six-character password first. Each
 * finished payment path calls refreshUserInfo, which reloads the user centre, posts an EventBus
 * event and closes the screen.
 */
package com.prinonix.merchant.fund

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.BankCard
import com.prinonix.merchant.api.body.DepositDto
import com.prinonix.merchant.api.body.UserCenter
import com.prinonix.merchant.api.body.WxPay
import com.prinonix.merchant.bankcard.BankCardActivity
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.model.RefreshNoticeEvent
import com.prinonix.merchant.model.RequestAndRefreshNoticeEvent
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.AppHelper
import com.prinonix.merchant.utils.ClickGuard
import com.prinonix.merchant.utils.showToast
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.view.PasswordInputDialog
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.NumberUtils
import com.zuoja.android.paylib.alipay.OrderInfoUtil
import com.zuoja.android.paylib.alipay.PayResult
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_pay.*
import org.greenrobot.eventbus.EventBus

/**
 * @function #充值
 */
class PayActivity : BaseActivity(), View.OnClickListener, IWXAPIEventHandler {
    /**
     * WeChat SDK requests need no handling here; only responses and the broadcast path are used.
     */
    override fun onReq(req: BaseReq?) {
    }
    /**
     * Guards against registering the receiver twice in initBar, and against unregistering it in
     * onDestroy when it was never registered.
     */
    var receiverRegistered = false
    /**
     * Filled from the card response's dealFlag; when false, option 3 sends the user to set a
     * password first.
     */
    var hasPayPsw = false
    /**
     * Starts at 1, so the setSelected(1) call in initView returns at its first check and changes
     * no image.
     */
    var selectedPosition = 1
    /**
     * Created once in onStart; onNewIntent checks isInitialized because it may run while api is
     * still unset.
     */
    lateinit var api: IWXAPI
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    /**
     * Read from the "money" extra in initBar, defaulting to 0.0 when absent.
     */
    var money: Double = 0.toDouble()
    /**
     * Card number sent in every DepositDto; while empty, setSelected refuses option 3.
     */
    var bankCardNumber: String = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_pay
    }

    override fun isDarkBar(): Boolean {
        return true
    }

    override fun getBarTitle(): String {
        return ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending Alipay result message so handleMessage cannot run after the activity
        // is gone.
        mHandler.removeCallbacksAndMessages(null)
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the new one before api reads the
        // WeChat callback from it.
        setIntent(intent)
        if (::api.isInitialized) {
            api.handleIntent(intent, this)
        }
    }

    @Deprecated("不回调无用，暂留")
    override fun onResp(resp: BaseResp?) {
        if (resp == null) {
            return
        }
        // Only pay responses are handled, with the same error-code mapping as dealRespCode.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            var str = ""
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> str = getString(R.string.pay_success)
                BaseResp.ErrCode.ERR_USER_CANCEL -> str = getString(R.string.pay_cancel)
                BaseResp.ErrCode.ERR_AUTH_DENIED -> str = getString(R.string.pay_denied)
                else -> str = getString(R.string.pay_unknown)
            }
            showToast(this, str)
            refreshUserInfo()
        }
    }

    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.agree1).setOnClickListener(this)
        findViewById<ImageView>(R.id.agree2).setOnClickListener(this)
        findViewById<ImageView>(R.id.agree3).setOnClickListener(this)
        findViewById<ImageView>(R.id.agree4).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.submit).setOnClickListener(this)
        findViewById<TextView>(R.id.go_bindcard_tv).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.select_bank).setOnClickListener(this)
        setSelected(1)
        // Shows the amount through NumberUtils.formatMoney using whatever value money holds at
        // this point.
        findViewById<TextView>(R.id.money_tv).text = "" + NumberUtils.formatMoney(money)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen becomes visible, so the check keeps api and its
        // registration to one instance.
        if (!::api.isInitialized) {
            api = WXAPIFactory.createWXAPI(this, "", false)
            api.registerApp("")
            api.handleIntent(intent, this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 101 is the card list returning the chosen BankCard under "data". Request 102
        // comes back from DealPwdActivity, and only the card data is reloaded, in resume mode.
        if (requestCode == 101 && resultCode == 200 && data != null) {
            if (data.hasExtra("data")) {
                val bankCard = data.getSerializableExtra("data") as BankCard?
                if (bankCard != null) {
                    bankCardNumber = if (bankCard.bankCard.isNullOrEmpty()) "" else bankCard.bankCard
                    showBankNumber(bankCard)
                }
            }
        } else if (requestCode == 102 && resultCode == 200) {
            getBankCardData(true)
        }
    }

    var mBankCard: BankCard? = null
    /**
     * With resume true, only hasPayPsw is refreshed, so a card the user already picked stays
     * selected; otherwise the card number and display are replaced too.
     */
    fun getBankCardData(resume: Boolean = false) {
        loadingDialog.show()
        ApiServices().merchantService.getBeingUseBank()
                .compose<BaseBean<BankCard>>(ResponseTransformer<BaseBean<BankCard>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<BankCard>>() {
                    override fun onNext(t: BaseBean<BankCard>) {
                        loadingDialog.hide()
                        t.data?.apply {
                            // Runs on the main thread via observeOn, so it is safe to touch views
                            // and fields here.
                            hasPayPsw = dealFlag!!
                            if (!resume) {
                                bankCardNumber = if (bankCard.isNullOrEmpty()) "" else bankCard!!
                                showBankNumber(this)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        super.onError(e)
                    }
                })
    }

    fun showBankNumber(bankCard: BankCard) {
        mBankCard = bankCard
        // Cards with bankType 1, or with no number, show the bind link instead of a number.
        // Otherwise only the last four digits show: "1234567812345678" becomes "***5678".
        if (bankCard.bankCard.isNullOrEmpty() || bankCard.bankType == 1) {
            card_number.visibility = View.GONE
            go_bindcard_tv.visibility = View.VISIBLE
        } else {
            go_bindcard_tv.visibility = View.GONE
            card_number.visibility = View.VISIBLE
            card_number.text = "***" + bankCard.bankCard.substring(bankCard.bankCard.length - 4)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.submit -> {
                // ClickGuard decides whether this tap goes through; when it returns false, the tap
                // is ignored.
                if (!ClickGuard.canClick())
                    return
                // Options 1 and 2 submit right away with no password; option 3 needs a pay
                // password and a suitable card.
                when (selectedPosition) {
                    1 -> {
                        doPay(money, selectedPosition.toString(), "")
                    }
                    2 -> {
                        doPay(money, selectedPosition.toString(), "")
                    }
                    3 -> {
                        // Without a pay password, the permission check decides the path. With
                        // permission "36", the user is sent to DealPwdActivity under request code
                        // 102 and submission stops. Without it, a toast is shown and the flow
                        // continues.
                        if (!hasPayPsw) {
                            if (AccountManager().hasPermission("36")) {
                                showToast(this, "")
                                DealPwdActivity.start(this, 0, 102)
                                return
                            } else {
                                ToastUtil.showToast("")
                            }
                        }
                        // A bankType 1 card gets the tip dialog, which offers the card list; any
                        // other card, or none loaded, gets the password dialog.
                        if (mBankCard != null && mBankCard!!.bankType == 1) {
                            showTipDialog()
                        } else {
                            showPswDialog(money, selectedPosition.toString())
                        }
                    }
                    else -> {
                        // Position 4, or any other value, starts no payment and only re-enables
                        // submit.
                        findViewById<QMUIRoundButton>(R.id.submit).isEnabled = true
                    }
                }
            }
            R.id.agree1 -> {
                setSelected(1)
            }
            R.id.agree2 -> {
                setSelected(2)
            }
            R.id.agree3 -> {
                setSelected(3)
            }
            R.id.agree4 -> {
                setSelected(4)
            }
            R.id.go_bindcard_tv, R.id.select_bank -> {
                // The request code goes both in the extra and in startActivityForResult, so the
                // picked card comes back to onActivityResult under 101.
                val intent = Intent(this, BankCardActivity::class.java)
                intent.putExtra("requestCode", 101)
                startActivityForResult(intent, 101)
            }
        }
    }

    fun setSelected(position: Int = 1) {
        // Selecting the current option does nothing. Option 3 is refused with a toast while no
        // card number is known; only then are all marks cleared and the new one checked.
        if (position == selectedPosition) return
        when (position) {
            3 -> if (bankCardNumber.isNullOrEmpty()) {
                showToast(this, "")
                return
            }
        }
        allUnselected()
        when (position) {
            1 -> findViewById<ImageView>(R.id.agree1).setImageResource(R.drawable.checked_red)
            2 -> findViewById<ImageView>(R.id.agree2).setImageResource(R.drawable.checked_red)
            3 -> findViewById<ImageView>(R.id.agree3).setImageResource(R.drawable.checked_red)
            4 -> findViewById<ImageView>(R.id.agree4).setImageResource(R.drawable.checked_red)
        }
        // Updated last, so a refused selection leaves the previous option in force.
        selectedPosition = position
    }

    fun allUnselected() {
        findViewById<ImageView>(R.id.agree1).setImageResource(R.drawable.unchecked_red)
        findViewById<ImageView>(R.id.agree2).setImageResource(R.drawable.unchecked_red)
        findViewById<ImageView>(R.id.agree3).setImageResource(R.drawable.unchecked_red)
        findViewById<ImageView>(R.id.agree4).setImageResource(R.drawable.unchecked_red)
    }

    /**
     * The second action opens the card list under request code 101, the same way select_bank does.
     */
    fun showTipDialog() {
        QMUIDialog.MessageDialogBuilder(this)
                .setTitle("")
                .setMessage("暂不支持对公账户充值保证金，请去银行卡列表界面更换使用卡或者绑定新卡")
                .addAction("") { dialog, _ -> dialog.dismiss() }
                .addAction(""
                ) { dialog, _ ->
                    val intent = Intent(this, BankCardActivity::class.java)
                    intent.putExtra("requestCode", 101)
                    startActivityForResult(intent, 101)
                }.create().show()
    }

    /**
     * The dialog displays the money field, while payMoney and pwWay are forwarded unchanged to
     * doPay.
     */
    fun showPswDialog(payMoney: Double, pwWay: String) {
        PasswordInputDialog(this@PayActivity).apply {
            show()
            setData(money.toString(), "", false)
            setListener(object : PasswordInputDialog.PasswordListener {
                override fun onInputComplete(password: String) {
                    // Only input of exactly six characters reaches doPay; anything else shows a
                    // toast and the dialog stays open.
                    if (password.isNullOrEmpty() || password.length != 6) {
                        showToast(this@PayActivity, "")
                    } else {
                        doPay(payMoney, pwWay, password)
                    }
                }

            })
        }
    }

    /**
     * Bound to the main looper, so the Alipay result posted from the worker thread in
     * payWithAlipay is handled on the UI thread.
     */
    private val mHandler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == 100) {
                loadingDialog.hide()
                // obj holds the map returned by payV2. The result status compared with "9000"
                // picks the toast, and either branch then refreshes user info.
                val payResult = PayResult(msg?.obj as Map<String, String>)

                payResult.getResult()
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    showToast(this@PayActivity, "")
                } else {
                    showToast(this@PayActivity, "")
                }
                refreshUserInfo()
            }
        }
    }

    fun payWithAlipay(orderInfo: String) {
        // An empty order string ends the flow here, hiding the loading dialog without starting the
        // SDK.
        if (orderInfo.isNullOrEmpty()) {
            showToast(this, "")
            loadingDialog.hide()
            return
        }

        // payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result is
        // posted back as message 100.
        val payRunnable = Runnable {
            val alipay = PayTask(this@PayActivity)
            val result = alipay.payV2(orderInfo, true)

            val msg = Message()
            msg.what = 100
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        val payThread = Thread(payRunnable)
        payThread.start()
    }

    @SuppressLint("CheckResult")
    fun doPay(payMoney: Double, pwWay: String, psw: String?) {
        // A negative amount is refused before any request, and submit is enabled again.
        if (money < 0) {
            showToast(this, "")
            findViewById<QMUIRoundButton>(R.id.submit).isEnabled = true
            return
        }
        // The password is encrypted with AppHelper only when one was given; options 1 and 2 send
        // an empty string.
        val password = if (psw.isNullOrEmpty()) "" else AppHelper.encrypt(psw)
        ApiServices().merchantService.submitSettledInBond(DepositDto(bankCardNumber, payMoney, "", pwWay, password, AccountManager().userId, 1))
                .compose(ResponseTransformer()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<String>>() {
                    override fun onNext(bean: BaseBean<String>) {
                        findViewById<QMUIRoundButton>(R.id.submit).isEnabled = true
                        // How data is read depends on pwWay. For "1" it is order info passed
                        // through OrderInfoUtil to Alipay. For "2" it is JSON for WeChat Pay. For
                        // "3" it counts as success only when the code is 200.
                        if (bean.data != null) {
                            if (pwWay == "1") {
                                var toPay = OrderInfoUtil.getOrderInfo(bean.data)
                                payWithAlipay(toPay)
                            } else if (pwWay == "2") {
                                doWXPay(bean)
                            } else if (pwWay == "3" && 200 == bean.code) {
                                showToast(this@PayActivity, "")
                                refreshUserInfo()
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        super.onError(e)
                    }
                })
    }

    fun doWXPay(bean: BaseBean<String>) {
        // The JSON in data is parsed into WxPay; a null result shows a toast and sends no request.
        val wxPay = Gson().fromJson<WxPay>(bean.data, WxPay::class.java)
        if (wxPay == null) {
            showToast(this, "")
        } else {
            val payRequest = PayReq()
            payRequest.appId = wxPay.appid
            payRequest.partnerId = wxPay.partnerid
            payRequest.prepayId = wxPay.prepayid
            payRequest.nonceStr = wxPay.noncestr
            // The timestamp is converted to a string as it is copied into the PayReq.
            payRequest.timeStamp = wxPay.timestamp.toString()
            payRequest.packageValue = wxPay.`package`
            payRequest.sign = wxPay.sign

            // Uses the api created in onStart. The payment outcome is reported later through the
            // "actWXPay" broadcast, not by this call.
            api.sendReq(payRequest)
        }
    }

    private fun refreshUserInfo() {
        loadingDialog.show()
        // The request is delayed by one second with RxJava delay before the user centre is
        // fetched.
        ApiServices().merchantService.getUserCenter().delay(1, TimeUnit.SECONDS).compose(ResponseTransformer<BaseBean<UserCenter>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<UserCenter>>() {
                    override fun onNext(bean: BaseBean<UserCenter>) {
                        // On success the user info is saved and RefreshNoticeEvent is posted. On
                        // error RequestAndRefreshNoticeEvent is posted instead. Both paths finish
                        // the activity, so each payment outcome closes the screen.
                        AccountManager().saveUserInfo(bean.data)
                        EventBus.getDefault().post(RefreshNoticeEvent())
                        loadingDialog.hide()
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        EventBus.getDefault().post(RequestAndRefreshNoticeEvent())
                        loadingDialog.hide()
                        finish()
                    }
                })
    }

    inner class SafeBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only intents with action "actWXPay", the one registered in initBar, are passed on.
            if (intent != null && intent.action.equals("actWXPay")) {
                dealRespCode(intent)
            }
        }
    }

    val broadcastReceiver = SafeBroadcastReceiver()
    fun dealRespCode(intent: Intent) {
        // A missing extra yields 100, which matches none of the listed codes and so shows the
        // unknown-result message.
        var errCode = intent.getIntExtra("WXPayRespErrorCode", 100)
        var str = ""
        when (errCode) {
            BaseResp.ErrCode.ERR_OK -> str = getString(R.string.pay_success)
            BaseResp.ErrCode.ERR_USER_CANCEL -> str = getString(R.string.pay_cancel)
            BaseResp.ErrCode.ERR_AUTH_DENIED -> str = getString(R.string.pay_denied)
            else -> str = getString(R.string.pay_unknown)
        }
        showToast(this, str)
        refreshUserInfo()
    }

    protected override fun initBar() {
        super.initBar()
        // Registers the WeChat result receiver once, then reads the amount and loads the card with
        // resume false so the card display is filled.
        if (!receiverRegistered) {
            receiverRegistered = true
            var fmt = IntentFilter()
            fmt.addAction("actWXPay")
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, fmt)
        }
        money = intent.getDoubleExtra("money", 0.0)
        getBankCardData()
    }

    override fun initData() {
        // Assigns mTopBar from the layout.
        mTopBar = findViewById<QMUITopBar>(R.id.topbar)
    }

    override fun onResume() {
        super.onResume()
    }
}
