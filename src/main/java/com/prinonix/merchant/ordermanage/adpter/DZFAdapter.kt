/*
 * Binds one unpaid seller order into a list row: order time, number, a fixed status label, a
 * summary of total quantity, money with optional points and fare, and an optional remark. The
 * order's goods go into a nested list backed by a fresh GoodsAdapter on each bind. Taps on a goods
 * line are passed on as a click on the whole row.
 */
package com.prinonix.merchant.ordermanage.adpter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList
import com.prinonix.merchant.utils.formatMoney

/**
 *desc : "待支付"卖家订单列表界面
 */
class DZFAdapter : BaseQuickAdapter<SearchOrderBySellerResponseList, BaseViewHolder>(R.layout.item_order_dzf) {

    override fun convert(helper: BaseViewHolder?, item: SearchOrderBySellerResponseList?) {

        helper?.let {
            it.setText(R.id.order_state_date_tv, item?.orderTime)

            it.setText(R.id.order_num_tv, mContext.getString(R.string.dzf_order_number, item?.orderId))
            it.setText(R.id.order_tip_tv, "待支付")

            // 商品数量总数
            var totalAmount = 0
            // Sums each goods line's quantity, so amounts 2 and 3 show as 5; a null or empty list
            // leaves 0.
            if (item?.torderGoodsList != null && item?.torderGoodsList!!.isNotEmpty()) {
                for (goods in item?.torderGoodsList!!) {
                    totalAmount += goods.amount
                }
            }

            // Points are appended only when integralNum is neither empty nor "0"; for "50" the
            // text is the formatted total followed by "+50积分".
            val totalMoney = if (item?.integralNum.isNullOrEmpty() || item?.integralNum == "0") {
                formatMoney(item?.totalNum ?: 0.0)
            } else {
                "${formatMoney(item?.totalNum)}+${item?.integralNum}积分"
            }
            val feight = formatMoney(item?.totalFare ?: 0.0)
            it.setText(R.id.good_info_tv, Html.fromHtml(mContext.getString(R.string.order_list_tip, "$totalAmount", totalMoney, feight)))

            // With no remark, the remark block is set to GONE, so a recycled row never keeps the
            // previous order's remark visible.
            if (item?.orderRemark.isNullOrEmpty()) {
                it.setGone(R.id.layout_msg, false)
            } else {
                it.setGone(R.id.layout_msg, true)
                helper.setText(R.id.tv_msg, item?.orderRemark)
            }

            // Taps on these child views go to whatever item-child click listener the owner sets on
            // this adapter.
            it.addOnClickListener(R.id.tv_look_remind)
            it.addOnClickListener(R.id.btn_close)
            it.addOnClickListener(R.id.btn_cmt)
            it.addOnClickListener(R.id.order_num_tv)

            // 商品名称、数量、规格信息、图片
            val rv = it.getView<RecyclerView>(R.id.order_item_rv)
            rv.layoutManager = LinearLayoutManager(mContext)
            rv.layoutManager?.setAutoMeasureEnabled(true)

            // A new adapter on each bind stops a recycled row from showing another order's goods.
            val goodsAdapter = GoodsAdapter()
            goodsAdapter.data.clear()
            goodsAdapter.setTextSize(12)
            goodsAdapter.data.addAll(item?.torderGoodsList ?: ArrayList())
            goodsAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(p0: BaseQuickAdapter<*, *>?, p1: View?, p2: Int) {
                    // Turns a tap on a goods line into a click on the order row itself.
                    helper.itemView.performClick()
                }
            })
            rv.adapter = goodsAdapter
            rv.isFocusable = false
            rv.isFocusableInTouchMode = false
        }
    }
}
