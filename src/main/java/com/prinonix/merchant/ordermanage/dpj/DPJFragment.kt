/*
 * Supplies BaseOrderManageFragment with the pieces it asks for through overrides: the list
 * adapter, a child-click listener, an order status code and the empty-view state. The only row
 * action is the button, which opens logistics screens for the tapped order. The class is marked
 * deprecated.
 */
package com.prinonix.merchant.ordermanage.dpj

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList
import com.prinonix.merchant.ordermanage.BaseOrderManageFragment
import com.prinonix.merchant.ordermanage.adpter.DPJAdapter
import com.prinonix.merchant.ordermanage.yfh.LogisticsDetailActivity
import com.prinonix.merchant.ordermanage.yfh.LogisticsListActivity

@Deprecated(message = "未使用")
class DPJFragment : BaseOrderManageFragment() {

    /**
     * Created on first use and reused afterwards, so every getListAdapter call returns the same
     * adapter.
     */
    private val mAdapter: DPJAdapter by lazy {
        DPJAdapter()
    }

    override fun dealInitView(view: View) {
        title = "待评价"

    }

    override fun getListAdapter(): BaseQuickAdapter<SearchOrderBySellerResponseList, BaseViewHolder> {
        return mAdapter
    }

    override fun getListItemClickListener(): BaseQuickAdapter.OnItemChildClickListener {
        return itemChildClickListener
    }

    override fun setEmptyViewState() {
        layoutEmpty.setState(1)
    }

    /**
     * Lazy, so one listener instance serves all rows. Only the row button reacts: an onceSend of
     * "0" opens the package list, and any other value opens a single logistics detail, both keyed
     * by orderId.
     */
    val itemChildClickListener: BaseQuickAdapter.OnItemChildClickListener by lazy {
        BaseQuickAdapter.OnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            when (view.id) {
                R.id.button -> {
                    // The cast relies on the adapter holding SearchOrderBySellerResponseList rows,
                    // as getListAdapter declares.
                    val orderInfo = adapter.data[position] as SearchOrderBySellerResponseList
                    if (orderInfo.onceSend == "0") {
                        //已分包裹
                        LogisticsListActivity.start(activity, orderInfo.orderId)
                    } else {
                        //无分包裹
                        LogisticsDetailActivity.start(activity, orderInfo.orderId)
                    }
                }
            }
        }
    }

    override fun getOrderStatus(): String {
        return "4"
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
