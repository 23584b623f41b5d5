/*
 * Binds one completed seller order into a list row, with the same quantity, money and fare summary
 * as the other order lists, under a fixed status label. The order's goods are shown in a nested
 * GoodsAdapter list built anew on each bind. A tap on a goods line becomes a click on the order
 * row. A tap on a goods line's tv_comment_status view hands that TorderGoods to the listener
 * field. The details button and order number are left to the item-child listener set on this
 * adapter.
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
import com.prinonix.merchant.api.body.TorderGoods
import com.prinonix.merchant.utils.formatMoney

/**
 *desc : "交易成功"卖家订单列表界面
 */
class JYCGAdapter : BaseQuickAdapter<SearchOrderBySellerResponseList, BaseViewHolder>(R.layout.item_order_jycg) {

    /**
     * 交易成功商品列表项评论按钮
     */
    interface OnCommentClickListener {

        fun onCommentClick(goods: TorderGoods)
    }

    /**
     * Set by the owner of this adapter; while it is null, comment taps are ignored.
     */
    var listener: OnCommentClickListener? = null

    override fun convert(helper: BaseViewHolder?, item: SearchOrderBySellerResponseList?) {

        helper?.let {
            it.setText(R.id.order_state_date_tv, item?.orderTime)
            it.setText(R.id.order_num_tv, mContext.getString(R.string.dzf_order_number, item?.orderId))
            it.setText(R.id.order_tip_tv, "交易成功")

            // 商品数量总数
            var totalAmount = 0
            // Total quantity across all goods lines, e.g. amounts 1 and 4 give 5; a missing list
            // gives 0.
            if (item?.torderGoodsList != null && item.torderGoodsList!!.isNotEmpty()) {
                for (goods in item.torderGoodsList!!) {
                    totalAmount += goods.amount
                }
            }

            // An integralNum of "" or "0" means money only; otherwise "+N积分" follows the formatted
            // money.
            val totalMoney = if (item?.integralNum.isNullOrEmpty() || item?.integralNum == "0") {
                formatMoney(item?.totalNum ?: 0.0)
            } else {
                "${formatMoney(item?.totalNum)}+${item?.integralNum}积分"
            }
            val feight = formatMoney(item?.totalFare ?: 0.0)
            // The resource text is parsed as HTML, so any markup around the three values is
            // rendered.
            it.setText(R.id.good_info_tv, Html.fromHtml(mContext.getString(R.string.order_list_tip, "$totalAmount", totalMoney, feight)))

            it.addOnClickListener(R.id.look_details_btn)
            it.addOnClickListener(R.id.order_num_tv)

            // 商品名称、数量、规格信息、图片
            val rv = it.getView<RecyclerView>(R.id.order_item_rv)
            // Each bind makes a new adapter, so goods from a recycled order cannot linger.
            val goodsAdapter = GoodsAdapter(true)
            goodsAdapter.data.clear()
            goodsAdapter.data.addAll(item?.torderGoodsList ?: ArrayList())
            goodsAdapter.setTextSize(12)
            goodsAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(p0: BaseQuickAdapter<*, *>?, p1: View?, p2: Int) {
                    helper.itemView.performClick()
                }
            })
            // Only clicks on tv_comment_status are passed on. The goods at that position in the
            // nested adapter's data is handed over whole.
            goodsAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(baseAdapter: BaseQuickAdapter<*, *>?, childView: View?, position: Int) {
                    if (childView?.id == R.id.tv_comment_status) {
                        val required = baseAdapter?.data?.get(position) as TorderGoods
                        listener?.onCommentClick(required)
                    }
                }
            })

            // Focus is turned off below so the nested list does not take focus from the outer
            // list.
            rv.layoutManager = LinearLayoutManager(mContext)
            rv.layoutManager?.setAutoMeasureEnabled(true)
            rv.adapter = goodsAdapter
            rv.isFocusable = false
            rv.isFocusableInTouchMode = false
        }
    }
}
