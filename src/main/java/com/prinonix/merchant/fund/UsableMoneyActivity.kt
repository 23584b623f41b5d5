/*
 * Shows the merchant's withdrawable balance and decides where the withdraw button leads. Every
 * onResume refetches the account detail and stores the amount and the card-bound and
 * contract-signed flags in fields that the click handler reads later. A click first checks
 * permission "15". If both flags are 1, it checks minimum amounts and then opens TixianActivity.
 * Otherwise a dialog sends the user to AddBankCardActivity or calls fundContract, which opens the
 * returned string in WebActivity.
 */
package com.prinonix.merchant.fund

import android.content.Intent
import android.support.v4.content.ContextCompat
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.QueryAccountDetail
import com.prinonix.merchant.api.body.SignContractDto
import com.prinonix.merchant.bankcard.AddBankCardActivity
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.utils.formatMoney
import com.prinonix.merchant.utils.showToast
import com.prinonix.merchant.web.WebActivity
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_usable_money.*

//可提现金额和提现页面
class UsableMoneyActivity : BaseActivity() {
    // Last fetched withdrawable amount; it stays 0.0 until a response with non-null data arrives,
    // so an early click is rejected by the zero check.
    var money = 0.0
    // Both -1 and a null from the response differ from 1, so the click handler shows the signing
    // dialog until a response sets this to 1.
    var signedContractTag:Int?=-1//是否签约了提现协议0未签约1已签约
    var bindCardTag:Int?=-1//商户是否绑过定卡，0未绑定1已绑定

    override fun getBarTitle(): String {
        return "账户资金"
    }

    override fun initData() {
        super.initData()
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume means flags changed while AddBankCardActivity or WebActivity
        // was in front are read again on return.
        getAccountDetail()
    }

    public fun getAccountDetail() {
        loadingDialog.show()
        ApiServices().merchantService.getAccountDetail()
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<QueryAccountDetail>>(){
                    override fun onNext(t: BaseBean<QueryAccountDetail>) {
                        // When data is null, the fields, label and button keep their previous
                        // values.
                        if (t.data != null) {
                            // A null amount inside non-null data counts as 0.0, as the label and
                            // button below also take it.
                            money = t.data?.accAmountUnFree ?: 0.0
                            bindCardTag=t.data?.bindCardTag
                            signedContractTag=t.data?.signedContractTag
                            cash_money_tv.text = "¥"+ formatMoney(t.data?.accAmountUnFree?:0.0)
                            // An amount of 0.0 or below disables the button; any positive amount,
                            // however small, enables it, and the click handler then applies the
                            // minimums.
                            if ((t.data?.accAmountUnFree?:0.0) <= 0.0){

                                submit.isEnabled=false
                                submit.isClickable=false
                            }else{
                                submit.isEnabled=true
                                submit.isClickable=true

                            }
                        }

                    }
                    override fun onError(e: Throwable) {
                        // RxJava delivers either onError or onComplete, never both, so the loading
                        // dialog is hidden here as well as in onComplete.
                        loadingDialog.hide()
                        super.onError(e)
                    }
                    override fun onComplete() {
                        super.onComplete()
                        loadingDialog.hide()

                    }
                })
    }

    override fun initView() {
        super.initView()

            // Gives the round button a colour state list so its look follows the isEnabled value
            // set in getAccountDetail; the cast throws if the background is not a
            // QMUIRoundButtonDrawable.
            val colorsAdd = ContextCompat.getColorStateList(this@UsableMoneyActivity, R.color.colors_button_blue)
            (submit.background as QMUIRoundButtonDrawable).setBgData(colorsAdd)



        submit.setOnClickListener {
            // The permission check comes first, so a user without it gets this toast whatever the
            // flags or amount are.
            if (!AccountManager().hasPermission("15")) {
                ToastUtil.showToast("请联系管理员申请权限")
                return@setOnClickListener
            }

            if (bindCardTag==1&&signedContractTag==1){ //已绑卡且已签约，可以提现

                if (money == 0.0) {
                    showToast(this@UsableMoneyActivity, "可提现金额为0.0")
                    return@setOnClickListener
                }
                // For userType "3", 10.00 is rejected here while 10.01 goes on; for other types
                // the next check rejects 1.00 and lets 1.01 through.
                if (AccountManager().userType=="3"&& money<10.01){
                    showToast(this@UsableMoneyActivity, "金额不大于10元不可提现")
                    return@setOnClickListener
                }
                if ( money<1.01){
                    showToast(this@UsableMoneyActivity, "金额不大于1元不可提现")
                    return@setOnClickListener
                }

                startActivity(Intent(this, TixianActivity::class.java))

            }else{
                // 未签约时提示先签约；未绑卡则先去绑卡
                QMUIDialog.MessageDialogBuilder(this@UsableMoneyActivity)
                        .setTitle("温馨提示")
                        .setMessage("您尚未完成签约提现协议，请先完成签约！")
                        .addAction("取消") { dialog, _ -> dialog.dismiss() }
                        .addAction("去签约") { dialog, _ ->
                            dialog.dismiss()
                            // A missing card is handled before signing: the user goes to card
                            // binding with usableMoney set to true, and fundContract runs only
                            // once bindCardTag is 1.
                            if (bindCardTag != 1) {
                                val intent = Intent(this@UsableMoneyActivity, AddBankCardActivity::class.java)
                                intent.putExtra("usableMoney", true)
                                startActivity(intent)
                            } else {
                                fundContract()
                            }
                        }
                        .create().show()
            }

        }
    }
    fun fundContract() {
        loadingDialog.show()
        // Asks the server to sign the fund contract for the current userId; the reply's data
        // string is what gets opened.
        ApiServices().merchantService.signFundContract(SignContractDto(AccountManager().userId))
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<String>>(){
                    override fun onNext(t: BaseBean<String>) {
                        // A null or empty reply opens nothing; the loading dialog is still hidden
                        // in onComplete.
                        if (!t.data.isNullOrEmpty()){
                            WebActivity.start(this@UsableMoneyActivity,t.data!!,"",null)
                        }
                    }
                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        super.onError(e)
                    }
                    override fun onComplete() {
                        super.onComplete()
                        loadingDialog.hide()
                    }
                })
    }


    override fun initBar() {
        // Hands the layout's top bar to the base class through mTopBar.
        mTopBar = topbar
    }

    override fun getLayoutId() = R.layout.activity_usable_money

    override fun isDarkBar() = true
}
