/*
 * Lists unpaid orders for status "1". Child clicks can copy the order number or show the buyer's
 * remark in a dialog. After the permission check they can also start EditOrderActivity or
 * CloseOrderActivity, passing this fragment. Any RESULT_OK that comes back to onActivityResult
 * reloads the tab.
 */
package com.prinonix.merchant.ordermanage

import android.app.Activity
import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList
import com.prinonix.merchant.index.ConfirmActionListener
import com.prinonix.merchant.ordermanage.adpter.DZFAdapter
import com.prinonix.merchant.ordermanage.detail.CloseOrderActivity
import com.prinonix.merchant.ordermanage.detail.EditOrderActivity
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.ToastUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

/**
 * 待支付订单Fragment: the seller can change the price or close an unpaid order.
 */
class PendingPaymentFragment : BaseOrderManageFragment() {
    private val mAdapter by lazy { DZFAdapter() }
    private val itemChildClickListener by lazy {
        BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            val order = adapter.data[position] as SearchOrderBySellerResponseList
            when (view.id) {
                R.id.order_num_tv -> {
                    copyOrderId(order, view)
                }
                // Shows the remark in a one-button dialog that only closes.
                R.id.tv_look_remind -> QMUIDialog.MessageDialogBuilder(activity)
                        .setTitle("买家备注")
                        .setMessage(if (order.orderRemark.isNullOrEmpty()) "买家未填写备注" else order.orderRemark)
                        .addAction("确定", ConfirmActionListener)
                        .create().show()
                // Changing the price and closing need the order permission "12".
                R.id.btn_cmt, R.id.btn_close -> {
                    // The check runs before the two buttons are told apart, so both get the same
                    // toast when permission "12" is missing.
                    if (!AccountManager().hasPermission("12")) {
                        ToastUtil.showToast("请联系管理员申请权限")
                    } else if (view.id == R.id.btn_cmt) {
                        // Opens the price editor for the whole order row.
                        EditOrderActivity.start(this, order)
                    } else {
                        // Only the order id is passed to the close screen.
                        CloseOrderActivity.start(this, order.orderId)
                    }
                }
            }
        }
    }

    override fun getOrderStatus(): String = "1"

    override fun dealInitView(view: View) {
        title = "待支付"
    }

    override fun setEmptyViewState() {
        layoutEmpty.setState(1)
    }

    override fun getListAdapter(): BaseQuickAdapter<SearchOrderBySellerResponseList, BaseViewHolder> = mAdapter

    override fun getListItemClickListener(): BaseQuickAdapter.OnItemChildClickListener = itemChildClickListener

    /**
     * A changed price, a closed order or an order changed on its detail screen reloads the tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads for any request code that ends with RESULT_OK.
        if (resultCode == Activity.RESULT_OK) refresh()
    }
}
