/*
 * Loads one return request by the return_id extra, fills the screen in show and keeps the reply in
 * detail for the buttons. Agree either opens the address list or calls returnMoney, and refuse
 * opens RefuseReasonActivity. Results come back through onActivityResult. A picked address is sent
 * with agreeReturn, and a returning refusal screen closes this one. submit runs both server calls
 * and ends with finishHandled on success.
 */
package com.prinonix.merchant.ordermanage.dtkth

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import com.bumptech.glide.Glide
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.AddressBean
import com.prinonix.merchant.api.body.AgreeReturnBody
import com.prinonix.merchant.api.body.DTKTHDetailResultBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.mine.AddressListActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.ToastUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_dtkth_detail.*

/**
 * 退款详情: one refund or return request with its goods, and the seller's agree and refuse
 * actions. Any handled request closes the screen with RESULT_OK so the refund list reloads.
 */
class DTKTHDetailActivity : BaseActivity() {

    companion object {
        /**
         * The request code the starting fragment receives in its onActivityResult.
         */
        const val REQUEST_CODE = 55

        fun start(fragment: Fragment?, returnId: String) {
            // A null fragment silently starts nothing.
            fragment ?: return
            val intent = Intent(fragment.context, DTKTHDetailActivity::class.java).putExtra("return_id", returnId)
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    // Null until the detail loads. Until then the buttons do nothing beyond the permission toast.
    private var detail: DTKTHDetailResultBody? = null

    override fun getLayoutId(): Int = R.layout.activity_dtkth_detail

    override fun getBarTitle(): String = "退款详情"

    override fun isDarkBar(): Boolean = true

    override fun initBar() {
        mTopBar = topbar
    }

    override fun initView() {
        btn_agree.setOnClickListener { if (checkPermission()) detail?.let { agree(it) } }
        btn_refuse.setOnClickListener {
            if (checkPermission()) detail?.let {
                // A missing orderGoodsId is passed as an empty string.
                RefuseReasonActivity.startFromActivity(this, it.orderGoodsId ?: "", it.returnId)
            }
        }
        tv_history.setOnClickListener {
            detail?.let { NegotiationHistoryActivity.start(this, it.orderGoodsId ?: "") }
        }
    }

    override fun initData() {
        loadingDialog.show()
        // A missing extra requests an empty id.
        ApiServices().merchantService.getReturnOrderDetail(intent.getStringExtra("return_id") ?: "")
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<DTKTHDetailResultBody>>() {
                    override fun onNext(bean: BaseBean<DTKTHDetailResultBody>) {
                        loadingDialog.hide()
                        // A reply without data leaves the screen unfilled and the buttons inert.
                        bean.data?.let { show(it) }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        super.onError(e)
                    }
                })
    }

    private fun show(data: DTKTHDetailResultBody) {
        detail = data
        // returnType "1" means a goods return with refund. Any other value is treated as a refund
        // only.
        val isReturnGoods = data.returnType == "1"
        // Unknown statuses show an empty label.
        tv_status.text = when (data.returnStatus) {
            "1" -> if (isReturnGoods) "待商家处理退货/退款" else "待商家处理退款"
            "2" -> "待买家退货"
            "3" -> "待商家收货"
            "4" -> "退款完成"
            "5" -> "退款关闭"
            else -> ""
        }
        Glide.with(this).load(data.goodsPicture).into(iv_goods)
        tv_goods_name.text = data.goodsName
        tv_goods_props.text = data.goodsProperties?.replace(";", " ") ?: ""
        tv_goods_price.text = "¥ ${data.price}"
        tv_goods_num.text = "x${data.amount}"
        tv_return_type.text = "退款类型：${if (isReturnGoods) "退货退款" else "仅退款"}"
        // Null money, reason, remark, order id or time show as empty after their captions.
        tv_return_money.text = "退款金额：¥ ${data.shopReturnMoney ?: ""}"
        tv_return_reason.text = "退款原因：${data.returnReason ?: ""}"
        tv_return_remark.text = "退款说明：${data.returnExplain ?: ""}"
        tv_order_id.text = "订单编号：${data.orderId ?: ""}"
        tv_apply_time.text = "申请时间：${data.createTime ?: ""}"
        // Only open requests can be answered; the buyer still has to send the goods back in status 2.
        val open = data.returnStatus == "1" || data.returnStatus == "2" || data.returnStatus == "3"
        // The actions are hidden for statuses 4 and 5 and for any unknown status.
        layout_actions.visibility = if (open) View.VISIBLE else View.GONE
        // Refuse is disabled only in status 2, while agree stays enabled there.
        btn_refuse.isEnabled = data.returnStatus != "2"
        // For example, a goods return in status 3 reads 收到货同意退款, and a refund-only request always
        // reads 同意退款.
        btn_agree.text = when {
            !isReturnGoods -> "同意退款"
            data.returnStatus == "1" -> "同意退货/退款"
            else -> "收到货同意退款"
        }
        btn_refuse.text = if (isReturnGoods) "拒绝退货/退款" else "拒绝退款"
    }

    private fun checkPermission(): Boolean {
        if (!AccountManager().hasPermission("12")) {
            ToastUtil.showToast("请联系管理员申请权限")
            return false
        }
        return true
    }

    /**
     * A new return of goods first needs the address the buyer sends the goods to; every other
     * case refunds the money.
     */
    private fun agree(data: DTKTHDetailResultBody) {
        // A goods return in status 1 needs an address first. onActivityResult handles the chosen
        // address under AddressListActivity.TYPE_RETURN.
        if (data.returnType == "1" && data.returnStatus == "1") {
            AddressListActivity.start(this)
        } else {
            // A refund-only request at any status, or a goods return in status 2 or 3, goes
            // straight to returnMoney.
            submit(ApiServices().merchantService.returnMoney(data.returnId), true)
        }
    }

    // refund picks the success feedback: a dialog that closes the screen on confirm, or a toast
    // followed by closing at once.
    private fun submit(request: Observable<BaseBean<Any>>, refund: Boolean) {
        loadingDialog.show()
        request.compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<Any>>() {
                    override fun onNext(t: BaseBean<Any>) {
                        loadingDialog.hide()
                        if (refund) {
                            QMUIDialog.MessageDialogBuilder(this@DTKTHDetailActivity)
                                    .setTitle("提示")
                                    .setMessage("退款申请已提交，请等待处理")
                                    .addAction("确定") { dialog, _ ->
                                        dialog.dismiss()
                                        finishHandled()
                                    }
                                    .create().show()
                        } else {
                            ToastUtil.showToast("操作成功")
                            finishHandled()
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        // After a failure the screen stays open, so the seller can try again.
                        super.onError(e)
                    }
                })
    }

    private fun finishHandled() {
        // RESULT_OK is set before finish, so the starting fragment reloads its list.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled child screen changes nothing.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            AddressListActivity.TYPE_RETURN -> {
                // Without an address extra nothing is sent.
                val address = data?.getSerializableExtra("bean") as AddressBean? ?: return
                // Builds the agree-return request from the chosen address, this request's ids and
                // the current account's userId.
                val body = AgreeReturnBody()
                body.addressId = address.id
                body.orderGoodsId = detail?.orderGoodsId ?: ""
                body.returnId = detail?.returnId ?: ""
                body.shopId = AccountManager().userId
                submit(ApiServices().merchantService.agreeReturn(body), false)
            }
            // No refusal request is sent from this screen. It only closes as handled.
            RefuseReasonActivity.REQUEST_CODE -> finishHandled()
        }
    }
}
