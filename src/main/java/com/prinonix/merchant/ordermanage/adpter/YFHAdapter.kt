/*
 * Binds one shipped order to the item_order_yfh row: it sets a fixed status text, sums the goods
 * quantities, formats the price (adding points when present) and the fare, and fills a nested
 * goods list whose row clicks are passed on to the order row.
 */
package com.prinonix.merchant.ordermanage.adpter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList
import com.prinonix.merchant.utils.formatMoney

class YFHAdapter : BaseQuickAdapter<SearchOrderBySellerResponseList, BaseViewHolder>(R.layout.item_order_yfh) {


    override fun convert(helper: BaseViewHolder?, item: SearchOrderBySellerResponseList?) {
        helper?.apply {
            setText(R.id.order_time_tv, item?.orderTime)
            setText(R.id.order_id_tv, mContext.getString(R.string.dzf_order_number, item?.orderId))

            setText(R.id.order_tip_tv, "已发货")
            // Adds up t.amount over all goods, so goods of 2 and 3 give 5; a null or empty list
            // leaves 0.
            var amount = 0
            item?.torderGoodsList?.let {
                if (it.isNotEmpty()) {
                    it.forEach {t ->
                        amount += t.amount
                    }
                }
            }
            var totalPrice = ""
            // A points value that is null, empty or "0" shows only the money; "50" gives the
            // money, then "+50" and the points suffix.
            if (TextUtils.isEmpty(item?.integralNum) || item?.integralNum == "0") {
                totalPrice = formatMoney(item?.totalNum ?: 0.0)
            } else {
                totalPrice = "${formatMoney(item?.totalNum)}+${item?.integralNum ?: ""}积分"
            }

            val totalFare = formatMoney(item?.totalFare ?: 0.0)

            // order_list_tip takes the count, the price and the fare in that order; Html.fromHtml
            // renders any markup in that resource.
            setText(R.id.order_total_tv, Html.fromHtml(mContext.getString(R.string.order_list_tip, amount.toString(), totalPrice, totalFare)))

            addOnClickListener(R.id.order_yfh_btn)
            addOnClickListener(R.id.order_id_tv)

            val orderRv = helper.getView<RecyclerView>(R.id.order_item_rv)
            orderRv.layoutManager = LinearLayoutManager(mContext)
            // Each bind builds a new GoodsAdapter, so a recycled row never keeps the previous
            // order's goods.
            val goodsAdapter = GoodsAdapter()
            goodsAdapter.data.clear()
            goodsAdapter.setEmbedded(true)
            goodsAdapter.setItemMargin(12)
            item?.torderGoodsList?.let {
                goodsAdapter.data.addAll(it)
            }
            // Clicks on a goods row are forwarded to the whole order item
            goodsAdapter.onItemClickListener = object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    helper.itemView.performClick()
                }

            }
            // Auto-measure lets the nested list size itself to its rows inside the outer row.
            orderRv.layoutManager?.isAutoMeasureEnabled = true

            orderRv.adapter = goodsAdapter

            // Keeping the nested list unfocusable stops it taking focus from the outer list.
            orderRv.isFocusable = false
            orderRv.isFocusableInTouchMode = false


        }

    }
}
