/*
 * Lists closed orders for status "8" through BaseOrderManageFragment, using JYGBAdapter. The only
 * card action copies the order number. The title and the empty-view state are fixed for this tab.
 */
package com.prinonix.merchant.ordermanage

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList
import com.prinonix.merchant.ordermanage.adpter.JYGBAdapter

/**
 * 交易关闭订单Fragment.
 */
class ClosedFragment : BaseOrderManageFragment() {
    private val mAdapter by lazy { JYGBAdapter() }
    private val itemChildClickListener by lazy {
        // Only the order number view reacts. Every other child click is ignored.
        BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.order_num_tv) {
                // The cast holds because getListAdapter gives the base class an adapter of
                // SearchOrderBySellerResponseList rows.
                val order = adapter.data[position] as SearchOrderBySellerResponseList
                copyOrderId(order, view)
            }
        }
    }

    override fun getOrderStatus(): String = "8"

    override fun dealInitView(view: View) {
        title = "交易关闭"
    }

    override fun setEmptyViewState() {
        layoutEmpty.setState(1)
    }

    override fun getListAdapter(): BaseQuickAdapter<SearchOrderBySellerResponseList, BaseViewHolder> = mAdapter

    override fun getListItemClickListener(): BaseQuickAdapter.OnItemChildClickListener = itemChildClickListener
}
