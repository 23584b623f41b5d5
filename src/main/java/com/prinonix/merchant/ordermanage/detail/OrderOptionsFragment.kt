/*
 * Shows the action buttons for one order and carries them out. initView reads the order status
 * from the arguments and takes the order detail from the host OrderDetailActivity, and
 * onActivityCreated then reveals the button group for that status and routes every button to
 * onClick. For delivering and editing, onClick turns the detail into a
 * SearchOrderBySellerResponseList and opens another screen. Removing postage calls the server
 * through doFreeFare, which on success returns RESULT_OK and finishes the host activity.
 */
package com.prinonix.merchant.ordermanage.detail

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.QueryOrderDetail
import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList
import com.prinonix.merchant.base.BaseFragment
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.ordermanage.dfh.DeliverActivity
import com.prinonix.merchant.ordermanage.yfh.LogisticsDetailActivity
import com.prinonix.merchant.ordermanage.yfh.LogisticsListActivity
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.ToastUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_order_detail_options.*

class OrderOptionsFragment : BaseFragment(), View.OnClickListener {

    // Set in initView. Bundle.getInt gives 0 when the key is absent, and the value is null when
    // there are no arguments; either way no button group is shown.
    var orderStatus: Int? = 0// 订单状态

    // Taken from the host activity in initView and read by every button handler; it stays null if
    // the host has no detail yet.
    var detailBean: QueryOrderDetail? = null

    // Asks the server to drop the postage on the given order, with a loading dialog shown during
    // the request.
    fun doFreeFare(
        orderId: String
    ) {
        // Shown before the request; both onNext and onError hide it, so it never stays up after a
        // reply.
        loadingDialog.show()
        // The request runs on the io scheduler and its callbacks on the main thread, so the toast
        // and the activity calls below are allowed.
        ApiServices().merchantService
            .freeFare(orderId)
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseBean<Any>>() {
                override fun onNext(o: BaseBean<Any>) {
                    loadingDialog.hide()
                    ToastUtil.showToast("操作成功")
                    // The screen that started the host for a result is told the order changed, and
                    // the detail screen is then closed.
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }

                // The dialog is hidden first, then the base observer handles the error.
                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    super.onError(e)
                }
            })
    }

    override fun getLayoutId(): Int = R.layout.layout_order_detail_options

    override fun initView(rootView: View) {
        orderStatus = arguments?.getInt("order_status")
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        detailBean = (activity as OrderDetailActivity).detailBean
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Statuses 1, 2, 3, 4 and 9 each reveal one group, and any other value leaves all groups
        // hidden.
        when (orderStatus) {
            1 -> {
                option_dzf_ll.visibility = View.VISIBLE
            }
            2 -> {
                option_dfh_ll.visibility = View.VISIBLE
            }
            3 -> {
                option_yfh_ll.visibility = View.VISIBLE
            }
            4 -> {
                option_dpj_ll.visibility = View.VISIBLE
            }
            9 -> {
                option_jycg_ll.visibility = View.VISIBLE
            }
        }
        // Listeners are attached to every button, including those in hidden groups.
        remove_trans_price.setOnClickListener(this)
        edit.setOnClickListener(this)
        close.setOnClickListener(this)
        deliver.setOnClickListener(this)
        order_wlxq_btn.setOnClickListener(this)
        order_wlxq_btn_1.setOnClickListener(this)
        order_wlxq_btn_2.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.deliver -> {
                // The same permission code gates delivering, editing, removing postage and
                // closing; the logistics buttons are not gated.
                if (!AccountManager().hasPermission("12")) {
                    ToastUtil.showToast("请联系管理员申请权限")
                    return
                }
                // The count is taken before the null check below and falls back to 0 when the bean
                // or its goods list is missing.
                val returnGoodsCount = detailBean?.torderGoodsList?.count {//记录申请退换货的商品数量
                    it.hasReturn == "1"
                } ?: 0
                if (detailBean == null) {
                    ToastUtil.showToast("数据异常，请稍后传重试！")
                    return
                }
                detailBean?.run {
                    val goodsList = this.torderGoodsList
                    if (goodsList != null) {
                        var deliverGoodsIds = ""
                        for (item in goodsList) {
                            // Only goods the user checked whose status is 2 or 5 are delivered;
                            // toInt throws if a status is not numeric.
                            if (item.checked
                                && (item.orderGoodsStatus.toInt() == 2 || item.orderGoodsStatus.toInt() == 5)
                            ) {
                                // Builds a comma list with a trailing comma, for example ids a and
                                // b give "a,b,", which the substring below trims to "a,b".
                                deliverGoodsIds += "${item.id},"
                            }
                        }
                        if (deliverGoodsIds.isEmpty()) {
                            ToastUtil.showToast("请至少选择一件商品发货！")
                            return
                        } else {
                            deliverGoodsIds = deliverGoodsIds.substring(0, deliverGoodsIds.length - 1)
                        }
                        // Null fields become empty strings, 0.0 or "0" so the constructor gets
                        // non-null values; the sixth argument is always 0 and the address is
                        // passed as it is.
                        val orderInfoBean = SearchOrderBySellerResponseList(
                            address,
                            addressId ?: "",
                            discountNum ?: "",
                            expireTime ?: "",
                            kuaiDiNiaoResModel ?: "",
                            0,
                            orderId ?: "",
                            orderStatus ?: "",
                            orderTime ?: "",
                            payTime ?: "",
                            realPayNum ?: 0.0,
                            shopsId ?: "",
                            shopsName ?: "",
                            shopsPortrait ?: "",
                            temporaryAddress?.toString() ?: "",
                            torderGoodsList ?: listOf(),
                            totalFare ?: 0.0,
                            totalNum ?: 0.0,
                            onceSend ?: "0"
                        )
                        // Inside run, orderStatus is the bean's own string field, not the
                        // fragment's Int. Returned goods trigger a confirmation unless that status
                        // is "7".
                        if (returnGoodsCount > 0 && this.orderStatus != "7") {
                            QMUIDialog.MessageDialogBuilder(activity)
                                .setTitle("提示")
                                .setMessage("存在退款商品，是否继续发货？")
                                .addAction("取消", DismissActionListener)
                                .addAction("确定") { dialog, _ ->
                                    dialog.dismiss()
                                    // The delivery screen opens only after the user confirms.
                                    DeliverActivity.start(activity, orderInfoBean, deliverGoodsIds)
                                }
                                .create()
                                .show()
                        } else {
                            DeliverActivity.start(activity, orderInfoBean, deliverGoodsIds)
                        }
                    } else {
                        ToastUtil.showToast("数据异常，请稍后传重试！")
                    }
                }
            }
            R.id.edit -> {
                if (!AccountManager().hasPermission("12")) {
                    ToastUtil.showToast("请联系管理员申请权限")
                    return
                }
                // The same mapping as for delivery, but through safe calls, so a null detail
                // yields an order of defaults instead of an error toast.
                val orderInfoBean = SearchOrderBySellerResponseList(
                    detailBean?.address,
                    detailBean?.addressId ?: "",
                    detailBean?.discountNum ?: "",
                    detailBean?.expireTime ?: "",
                    detailBean?.kuaiDiNiaoResModel ?: "",
                    0,
                    detailBean?.orderId ?: "",
                    detailBean?.orderStatus ?: "",
                    detailBean?.orderTime ?: "",
                    detailBean?.payTime ?: "",
                    detailBean?.realPayNum ?: 0.0,
                    detailBean?.shopsId ?: "",
                    detailBean?.shopsName ?: "",
                    detailBean?.shopsPortrait ?: "",
                    detailBean?.temporaryAddress?.toString() ?: "",
                    detailBean?.torderGoodsList ?: listOf(),
                    detailBean?.totalFare ?: 0.0,
                    detailBean?.totalNum ?: 0.0,
                    detailBean?.onceSend ?: "0"
                )
                EditOrderActivity.start(this, orderInfoBean)
            }
            R.id.remove_trans_price -> {
                if (!AccountManager().hasPermission("12")) {
                    ToastUtil.showToast("请联系管理员申请权限")
                    return
                }
                // A missing fare counts as 0, so the "no postage" toast is shown.
                val totalFare = detailBean?.totalFare ?: 0.0
                if (totalFare > 0) {
                    // The order id falls back to an empty string when the detail lacks one.
                    doFreeFare(detailBean?.orderId ?: "")
                } else {
                    ToastUtil.showToast("此订单无邮费")
                }
            }
            R.id.close -> {
                if (!AccountManager().hasPermission("12")) {
                    ToastUtil.showToast("请联系管理员申请权限")
                    return
                }
                CloseOrderActivity.start(this, detailBean?.orderId ?: "")
            }
            // All three logistics buttons behave alike and do nothing when the detail is null.
            R.id.order_wlxq_btn, R.id.order_wlxq_btn_1, R.id.order_wlxq_btn_2 -> {
                detailBean?.apply {
                    // A null onceSend is not equal to "0", so it opens the single-record detail
                    // screen rather than the list.
                    if (this.onceSend.equals("0")) {
                        LogisticsListActivity.start(activity, this.orderId ?: "")
                    } else {
                        LogisticsDetailActivity.start(activity, this.orderId ?: "")
                    }
                }

            }
        }
    }

    // A stateless listener shared by every confirmation dialog; it closes the dialog for the
    // cancel action.
    private object DismissActionListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }

    }

}
