/*
 * Binds one order awaiting review into a list row. It shows the order time, the order number and a
 * fixed status label, and it totals the goods quantity. It builds a price line from money, points
 * and postage, and fills a nested list with the order's goods. A tap on any goods line is turned
 * into a tap on the outer row, so both reach the same row-level handling.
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
import com.prinonix.merchant.api.body.TorderGoods
import com.prinonix.merchant.utils.formatMoney

/**
 * 【订单管理】待评价订单适配器
 *
 * (不使用该页面)
 *
 */
@Deprecated("功能已废弃")
class DPJAdapter: BaseQuickAdapter<SearchOrderBySellerResponseList, BaseViewHolder>(
    R.layout.item_order_dpj,
) {

    // 评价点击事件接口
    interface OnCommentClickListener {

        fun onCommentClick(torderGoods: TorderGoods)
    }

    var listener: OnCommentClickListener? = null

    /**
     * 适配器数据绑定
     */
    override fun convert(helper: BaseViewHolder?, item: SearchOrderBySellerResponseList?) {

        helper?.run {

            // 下单时间
            setText(R.id.order_time_tv, item?.orderTime)

            // 订单单号
            setText(R.id.order_number_tv, mContext.getString(R.string.dzf_order_number, item?.orderId))

            // 订单状态
            setText(R.id.order_tip_tv, "待评价")

            // 数量
            var goodsCount = 0
            // Sums amount over every goods entry, so two goods with amounts 2 and 3 give 5; a null
            // or empty list leaves the count at 0.
            if (!item?.torderGoodsList.isNullOrEmpty()) {
                goodsCount = item?.torderGoodsList!!.sumOf { t -> t.amount }
            }

            // 平台价+积分价格
            var total = ""
            // Points are appended only when integralNum is non-empty and not "0"; with "100" the
            // text is the formatted totalNum followed by "+100积分", otherwise it is the formatted
            // totalNum alone.
            if (!TextUtils.isEmpty(item?.integralNum) && item?.integralNum!="0") {
                total = formatMoney(item?.totalNum) + "+" + (item?.integralNum ?: "") + "积分"
            } else {
                total = formatMoney(item?.totalNum ?: 0.0)
            }

            // 邮费
            val delivery = formatMoney(item?.totalFare ?: 0.0)

            // 总额
            setText(R.id.total_count_tv, Html.fromHtml(mContext.getString(R.string.order_list_tip, goodsCount.toString(), total, delivery)))

            // 加入点击事件
            addOnClickListener(R.id.order_all_layout)


            getView<RecyclerView>(R.id.order_item_rv).run {

                // A fresh goods adapter is built on every bind, so a recycled row's nested list
                // holds only the current order's goods.
                val goodsAdapter = GoodsAdapter(true)
                goodsAdapter.data.clear()
                item?.torderGoodsList?.let { goodsAdapter.data.addAll(it) }
                goodsAdapter.onItemClickListener = object : OnItemClickListener {
                    override fun onItemClick(
                        quickAdapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                        view: android.view.View?,
                        position: Int,
                    ) {
                        // Replays a click on the whole order row, so tapping a goods line acts
                        // like tapping the order itself.
                        helper.itemView.performClick()
                    }
                }
                layoutManager = LinearLayoutManager(mContext)
                layoutManager?.isAutoMeasureEnabled = true
                adapter = goodsAdapter
                // Kept unfocusable so the nested list does not pull focus away from the outer row.
                isFocusable = false
                isFocusableInTouchMode = false
            }
        }
    }
}
