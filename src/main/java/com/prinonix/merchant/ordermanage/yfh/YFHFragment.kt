/*
 * Shipped-orders tab of the order manager. It gives the base fragment the status string "3", its
 * own adapter, a child-click listener and the empty-state handling, and it sets the title. The
 * logistics button chooses the list screen or the detail screen from onceSend. Tapping the order
 * id copies it to the clipboard and shows a toast.
 */
package com.prinonix.merchant.ordermanage.yfh

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList
import com.prinonix.merchant.ordermanage.BaseOrderManageFragment
import com.prinonix.merchant.ordermanage.adpter.YFHAdapter
import com.prinonix.merchant.utils.ToastUtil
import com.raldaro.toolslib.ClipboardUtil

/**
 * 已发货订单Fragment
 *
 * @property mAdapter YFHAdapter
 */
class YFHFragment : BaseOrderManageFragment() {
    private val mAdapter by lazy { YFHAdapter() }
    /**
     * Lazy, so every call to getListItemClickListener gets the same listener instance.
     */
    private val itemChildClickListener by lazy {
        object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.order_yfh_btn -> {
                        val orderInfo = adapter.data[position] as SearchOrderBySellerResponseList

                        // onceSend "0" opens the logistics list for the order. Any other value,
                        // including null, opens the detail screen directly with the order id.
                        if (orderInfo.onceSend == "0") {
                            LogisticsListActivity.start(activity, orderInfo.orderId)
                        } else {
                            LogisticsDetailActivity.start(activity, orderInfo.orderId)
                        }
                    }
                    R.id.order_id_tv -> {
                        // The copy button reads the row from the presenter's list rather than
                        // from the adapter argument, so the two are assumed to share the same
                        // positions.
                        val bean = presenter.listData[position]
                        if (bean != null) {
                            // context!! throws if the fragment is no longer attached when the tap
                            // arrives.
                            ClipboardUtil.copyText("订单编号：${bean.orderId}", context!!.applicationContext)
                            ToastUtil.showToast("订单编号已复制")
                        }
                    }
                }
            }
        }
    }

    // 已发货订单的状态值
    override fun getOrderStatus(): String {
        return "3"
    }

    override fun dealInitView(view: View) {
        title = "已发货"
    }

    override fun setEmptyViewState() {
        // Uses the same empty-layout state 1 that LogisticsListActivity uses when it has no data.
        layoutEmpty.setState(1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getListItemClickListener(): BaseQuickAdapter.OnItemChildClickListener {
        return itemChildClickListener
    }

    override fun getListAdapter(): BaseQuickAdapter<SearchOrderBySellerResponseList, BaseViewHolder> {
        return mAdapter
    }
}
