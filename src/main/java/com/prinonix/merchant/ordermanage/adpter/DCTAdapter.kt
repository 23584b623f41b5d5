/*
 * Binds one order row for the list in the fixed waiting state shown in the header label. The row
 * shows the time, a compact countdown, a summary of goods count, price and fare, and an optional
 * remark. Under these it builds a nested goods list with GoodsAdapter in style 13. Taps on a goods
 * row are forwarded to the outer row, so the whole card acts as one click target.
 */
package com.prinonix.merchant.ordermanage.adpter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList
import com.prinonix.merchant.utils.formatMoney
import com.raldaro.toolslib.DateUtils

/**
 * description:待成团adapter
 */
class DCTAdapter : BaseQuickAdapter<SearchOrderBySellerResponseList, BaseViewHolder>(R.layout.item_order_dct) {
    override fun convert(helper: BaseViewHolder?, item: SearchOrderBySellerResponseList?) {
        helper?.run {
            setText(R.id.order_time_tv, item?.orderTime)
            // Requires handleOrderRemainTime to be non-null, because it is forced before
            // formatting.
            setText(R.id.order_cancel_tv, "订单取消：${DateUtils.formatDurationCompact(item?.handleOrderRemainTime!!)}")
            setText(R.id.order_tip_tv, "待成团")
            // Adds up the amount of each goods line; a null or empty goods list gives 0.
            var sum = 0
            if (!item?.torderGoodsList.isNullOrEmpty()) {
                item?.torderGoodsList!!.forEach { sum += it.amount }
            }
            val javeCount: String
            // Points are appended only when integralNum is non-empty and not "0": "20" gives the
            // formatted total, "+", "20" and the points label, while "" or "0" leaves the
            // formatted total alone.
            if (!TextUtils.isEmpty(item.integralNum) && item.integralNum != "0") {
                javeCount = "${formatMoney(item.totalNum)}" + "+" + "${item.integralNum}" + "积分"
            } else {
                javeCount = "${formatMoney(item.totalNum)}"
            }
            val deliverPrice = "${formatMoney(item.totalFare)}"
            // The three values fill the order_list_tip resource, which is parsed as HTML so any
            // markup in it is rendered.
            setText(R.id.order_deliver_tv, Html.fromHtml(mContext.getString(R.string.order_list_tip,
                    sum.toString(),
                    javeCount,
                    deliverPrice)))
            // setGone with false hides the remark block, and with true shows it.
            if (item?.orderRemark.isNullOrEmpty()) {
                helper.setGone(R.id.layout_msg, false)
            } else {
                helper.setGone(R.id.layout_msg, true)
                helper.setText(R.id.tv_msg, item?.orderRemark)
            }


            // A recycled holder may have shown another order before, so each bind builds a new
            // layout manager and adapter for the current goods.
            val childRecyclerView = getView<RecyclerView>(R.id.order_item_rv)
            childRecyclerView.layoutManager = LinearLayoutManager(mContext)
            childRecyclerView.layoutManager?.isAutoMeasureEnabled = true
            val childAdapter = GoodsAdapter()
            childAdapter.data.clear()
            childAdapter.setItemStyle(13)
            if (item?.torderGoodsList != null) {
                childAdapter.data.addAll(item?.torderGoodsList)
            }
            // Forwards goods taps to the outer row's click handling.
            childAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, _ ->
                helper.itemView.performClick()

            }
            childRecyclerView.adapter = childAdapter
            // Keeps the nested list from taking focus away from the outer row.
            childRecyclerView.isFocusable = false
            childRecyclerView.isFocusableInTouchMode = false
        }
    }

}
