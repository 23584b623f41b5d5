/*
 * Shows the merchant's account funds screen. initData fetches the account detail from the merchant
 * service and fills in the free amount, the unfree amount and the deposit text. Taps on three rows
 * lead to deposit charging, bank card management or the usable money screen. The deposit and bank
 * card rows need AccountManager permission "15", and the deposit row must also pass dealTip. A
 * text button in the top bar opens the deal history.
 */
package com.prinonix.merchant.fund

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.QueryAccountDetail
import com.prinonix.merchant.bankcard.BankCardActivity
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.formatMoney
import com.prinonix.merchant.utils.ToastUtil
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FundActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set by initBar from the button added to the top bar, and null before initBar runs.
     */
    var btnDealHistory: Button? = null
    override fun initView() {
        super.initView()
        findViewById<RelativeLayout>(R.id.security_deposit).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_total_usable).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_bank_card_manage).setOnClickListener(this)
    }

    /**
     * If v is null, no branch matches and the tap does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.security_deposit -> {
                //判断是否有权限
                if (AccountManager().hasPermission("15")) {
                    if (dealTip())
                        ChargeSecurityDepositActivity.start(this)
                } else {
                    ToastUtil.showToast("请联系管理员申请权限")
                }
            }
            R.id.layout_bank_card_manage -> {
                if (AccountManager().hasPermission("15")) {
                    startActivity(Intent(this, BankCardActivity::class.java))
                } else {
                    ToastUtil.showToast("请联系管理员申请权限")
                }
            }
            // Unlike the other two rows, opening the usable money screen needs no permission
            // check.
            R.id.layout_total_usable -> {
                val intent: Intent = Intent(this, UsableMoneyActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun initBar() {
        mTopBar = findViewById<QMUITopBar>(R.id.topbar)
        // generateViewId gives the new button a fresh id, so it does not collide with ids from the
        // layout.
        btnDealHistory = mTopBar?.addRightTextButton("交易记录", QMUIViewHelper.generateViewId())
        // The colour is ARGB, which makes the text white with alpha 0x99.
        btnDealHistory?.setTextColor(Color.parseColor("#99ffffff"))
        btnDealHistory?.textSize = 13f
        btnDealHistory?.setOnClickListener {
            val intent = Intent(this, DealHistoryActivity::class.java)
            startActivity(intent)
        }
    }

    override fun initData() {
        super.initData()
        getAccountDetail()
    }

    /**
     * Builds a message dialog with a single confirm action that only dismisses it.
     */
    fun showTipDialog(str: String) {
        QMUIDialog.MessageDialogBuilder(this)
                .setTitle("温馨提示")
                .setMessage(str)
                .addAction("确认") { dialog, _ -> dialog.dismiss() }
                .create()
                .show()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_fund
    }

    override fun getBarTitle(): String {
        return "账户资金"
    }

    override fun isDarkBar(): Boolean {
        return true
    }

    /**
     * 是否可以冲少证金
     */
    fun dealTip(): Boolean {
        // Only status "03" falls through. Any other value, null included, shows the uncertified
        // dialog and returns false, so the notice check is never reached.
        when (AccountManager().userStatus) {
            "03" -> {
            }
            else -> {
                showTipDialog("您的店铺尚未认证成功，暂不能充值保证金！")
                return false
            }
        }
        // This check runs only after the status check passes, so a certified shop whose notice bar
        // type is 7 is still blocked.
        if (AccountManager().indexNoticeBarType == 7) {
            showTipDialog("您的扶贫材料正在审核中，暂无法操作！")
            return false
        }
        return true
    }

    @SuppressLint("SetTextI18n")
    fun getAccountDetail() {
        // The loading dialog is hidden again in both onNext and onError.
        loadingDialog.show()
        val service = ApiServices().merchantService
        // The request runs on the IO scheduler and results are observed on the main thread, so the
        // view updates in onNext happen on the UI thread.
        service.getAccountDetail().compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<QueryAccountDetail>>() {
                    override fun onNext(o: BaseBean<QueryAccountDetail>) {
                        loadingDialog.hide()
                        // If the code is not 200 or data is null, the dialog still hides but the
                        // text views keep their current values.
                        if ((200 == o.code) and (o.data != null)) {
                            findViewById<TextView>(R.id.loans_tv).text = formatMoney(o.data?.accAmountFree).toString()
                            findViewById<TextView>(R.id.withdraw_tv).text = formatMoney(o.data?.accAmountUnFree).toString()
                            //查询保证金数量
                            val bondNumber = o.data?.haveBond ?: 0.0
                            // The label comes from the cached user info's shopsBond, not from the
                            // response. For example, shopsBond "2" shows the exempt text whatever
                            // haveBond is, and only a code other than "0", "1" or "2" shows the
                            // amount.
                            val shopBond = when (AccountManager().userInfoJson.shopsBond) {
                                "0" -> "已缴纳"
                                "1" -> "未缴纳"
                                "2" -> "免缴纳"
                                else -> "¥ ${formatMoney(bondNumber)}"
                            }
                            findViewById<TextView>(R.id.shop_deposit).text =
                                    shopBond
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        // Hides the dialog first, then passes the error on to BaseObserver's own
                        // handling.
                        super.onError(e)
                    }
                })
    }

}
