/*
 * Lists orders awaiting shipment for status "2". The order box flips allChecked and copies it to
 * every shippable goods item. deliver checks permission "12" and gathers the ticked shippable
 * goods into a comma-joined id list. It asks for confirmation when any of them has a refund, then
 * opens DeliverActivity through openDeliver. openDeliver sets reloadOnResume, so the next onResume
 * refreshes once. Any RESULT_OK in onActivityResult also refreshes.
 */
package com.prinonix.merchant.ordermanage.dfh

import android.app.Activity
import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList
import com.prinonix.merchant.index.CancelActionListener
import com.prinonix.merchant.ordermanage.BaseOrderManageFragment
import com.prinonix.merchant.ordermanage.adpter.DFHAdapter
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.ToastUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

/**
 * 待发货订单Fragment: the seller ticks an order's goods (status 2 or 5) and ships them.
 */
class PendingShipmentFragment : BaseOrderManageFragment() {
    private val mAdapter by lazy { DFHAdapter() }

    /**
     * Set while DeliverActivity is open: it reports to the host activity, so the tab reloads when
     * it is resumed instead.
     */
    private var reloadOnResume = false

    private val itemChildClickListener by lazy {
        BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            val order = adapter.data[position] as SearchOrderBySellerResponseList
            when (view.id) {
                R.id.order_cancel_tv -> {
                    copyOrderId(order, view)
                }
                // The order box ticks or clears every goods item that can still be shipped.
                R.id.all_order_check -> {
                    // The order flag flips first and every shippable item then copies it. Ticks
                    // made one by one are overwritten, while goods in other statuses keep their
                    // state.
                    order.allChecked = !order.allChecked
                    order.torderGoodsList?.filter { isShippable(it.orderGoodsStatus) }?.forEach { it.checked = order.allChecked }
                    // Rebinds this card so the new ticks show.
                    adapter.notifyItemChanged(position)
                }
                R.id.deliver -> deliver(order)
            }
        }
    }

    /**
     * The same two statuses that GoodsAdapter treats as shippable.
     */
    private fun isShippable(status: String?) = status == "2" || status == "5"

    private fun deliver(order: SearchOrderBySellerResponseList) {
        if (!AccountManager().hasPermission("12")) {
            ToastUtil.showToast("请联系管理员申请权限")
            return
        }
        // An item must be both ticked and shippable to be sent. A null goods list counts as
        // nothing ticked.
        val goods = order.torderGoodsList?.filter { it.checked && isShippable(it.orderGoodsStatus) } ?: emptyList()
        if (goods.isEmpty()) {
            ToastUtil.showToast("请至少选择一件商品发货！")
            return
        }
        // For example, goods ids 11 and 12 give "11,12".
        val ids = goods.joinToString(",") { "${it.id}" }
        // Goods with a refund request need a confirmation first.
        if (goods.any { it.hasReturn == "1" }) {
            QMUIDialog.MessageDialogBuilder(activity)
                    .setTitle("提示")
                    .setMessage("存在退款商品，是否继续发货？")
                    .addAction("取消", CancelActionListener)
                    .addAction("确定") { dialog, _ ->
                        dialog.dismiss()
                        // The dialog is dismissed before DeliverActivity opens. Pressing cancel
                        // sends nothing.
                        openDeliver(order, ids)
                    }
                    .create().show()
        } else {
            openDeliver(order, ids)
        }
    }

    private fun openDeliver(order: SearchOrderBySellerResponseList, ids: String) {
        // Set before the screen opens. The next onResume clears it and reloads once, whether or
        // not anything was shipped.
        reloadOnResume = true
        DeliverActivity.start(activity, order, ids)
    }

    override fun onResume() {
        super.onResume()
        if (reloadOnResume) {
            // Cleared first, so later resumes, e.g. coming back from the home screen, don't reload
            // again.
            reloadOnResume = false
            refresh()
        }
    }

    override fun getOrderStatus(): String = "2"

    override fun dealInitView(view: View) {
        title = "待发货"
    }

    override fun setEmptyViewState() {
        layoutEmpty.setState(1)
    }

    override fun getListAdapter(): BaseQuickAdapter<SearchOrderBySellerResponseList, BaseViewHolder> = mAdapter

    override fun getListItemClickListener(): BaseQuickAdapter.OnItemChildClickListener = itemChildClickListener

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads for any request code that ends with RESULT_OK.
        if (resultCode == Activity.RESULT_OK) refresh()
    }
}
