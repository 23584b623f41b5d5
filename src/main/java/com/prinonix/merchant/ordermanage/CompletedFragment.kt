/*
 * Lists successful orders for status "9". The adapter's review callback opens CommentActivity for
 * a single goods item. Child clicks copy the order number or open logistics: the parcel list when
 * onceSend is "0", else the single logistics detail. Any RESULT_OK reaching this fragment reloads
 * the tab through refresh.
 */
package com.prinonix.merchant.ordermanage

import android.app.Activity
import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList
import com.prinonix.merchant.api.body.TorderGoods
import com.prinonix.merchant.ordermanage.adpter.JYCGAdapter
import com.prinonix.merchant.ordermanage.dpj.CommentActivity
import com.prinonix.merchant.ordermanage.yfh.LogisticsDetailActivity
import com.prinonix.merchant.ordermanage.yfh.LogisticsListActivity

/**
 * 交易成功订单Fragment: shows the logistics and lets the seller answer each goods review.
 */
class CompletedFragment : BaseOrderManageFragment() {
    private val mAdapter by lazy {
        JYCGAdapter().apply {
            listener = object : JYCGAdapter.OnCommentClickListener {
                override fun onCommentClick(goods: TorderGoods) {
                    CommentActivity.start(this@CompletedFragment, goods)
                }
            }
        }
    }
    private val itemChildClickListener by lazy {
        BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            val order = adapter.data[position] as SearchOrderBySellerResponseList
            when (view.id) {
                R.id.order_num_tv -> {
                    copyOrderId(order, view)
                }
                // onceSend "0" means the order went out in several parcels.
                R.id.look_details_btn -> if (order.onceSend == "0") {
                    LogisticsListActivity.start(activity, order.orderId)
                } else {
                    LogisticsDetailActivity.start(activity, order.orderId)
                }
            }
        }
    }

    override fun getOrderStatus(): String = "9"

    override fun dealInitView(view: View) {
        title = "交易成功"
    }

    override fun setEmptyViewState() {
        layoutEmpty.setState(1)
    }

    override fun getListAdapter(): BaseQuickAdapter<SearchOrderBySellerResponseList, BaseViewHolder> = mAdapter

    override fun getListItemClickListener(): BaseQuickAdapter.OnItemChildClickListener = itemChildClickListener

    /**
     * A reply to a review reloads the tab so the goods show the new comment state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every request code is treated alike: only the result code decides whether the tab
        // reloads.
        if (resultCode == Activity.RESULT_OK) refresh()
    }
}
