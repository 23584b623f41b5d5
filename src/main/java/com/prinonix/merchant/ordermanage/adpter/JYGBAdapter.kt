/*
 * Binds one closed seller order into a list row with a grey status label, the order's time and
 * number, and a summary of total quantity, money with optional points and fare. Its goods are
 * shown in a nested list backed by a new GoodsAdapter on each bind, so recycled rows never show
 * stale goods. Tapping a goods line clicks the order row. A tap on a goods line's
 * tv_comment_status view passes only that goods' id to the listener field. The only child view
 * registered for the outer item-child listener is the order number.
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
 *desc : "交易关闭"卖家订单列表界面
 */
class JYGBAdapter : BaseQuickAdapter<SearchOrderBySellerResponseList, BaseViewHolder>(R.layout.item_order_jygb) {

    /**
     * 交易关闭商品列表项评论按钮
     */
    interface OnCommentClickListener {

        fun onCommentClick(goodsId: String)
    }

    /**
     * Assigned by the owner of the adapter; a null listener silently drops comment taps.
     */
    var listener: OnCommentClickListener? = null

    override fun convert(helper: BaseViewHolder?, item: SearchOrderBySellerResponseList?) {

        helper?.let {
            it.setText(R.id.order_state_date_tv, item?.orderTime)
            it.setText(R.id.order_num_tv, mContext.getString(R.string.dzf_order_number, item?.orderId))
            it.setText(R.id.order_tip_tv, "交易关闭")
            // Grey status text marks this order as closed, unlike the completed and unpaid rows.
            it.setTextColor(R.id.order_tip_tv, mContext.resources.getColor(R.color.c_ffa0a0a0))
            it.addOnClickListener(R.id.order_num_tv)

            // 商品数量总数
            var totalAmount = 0
            // Adds up each goods line's amount, e.g. 3 and 2 give 5; a null or empty list gives 0.
            if (item?.torderGoodsList != null && item?.torderGoodsList!!.isNotEmpty()) {
                for (goods in item?.torderGoodsList!!) {
                    totalAmount += goods.amount
                }
            }

            // Points show only when integralNum is set and not "0"; for "20" the money text ends
            // with "+20积分".
            val totalMoney = if (item?.integralNum.isNullOrEmpty() || item?.integralNum == "0") {
                formatMoney(item?.totalNum ?: 0.0)
            } else {
                "${formatMoney(item?.totalNum)}+${item?.integralNum}积分"
            }
            val feight = formatMoney(item?.totalFare ?: 0.0)
            // HTML in the resource string is rendered, not shown as plain text.
            it.setText(R.id.good_info_tv, Html.fromHtml(mContext.getString(R.string.order_list_tip, "$totalAmount", totalMoney, feight)))

            // 商品名称、数量、规格信息、图片
            val rv = it.getView<RecyclerView>(R.id.order_item_rv)
            val goodsAdapter = GoodsAdapter(false, true)
            goodsAdapter.data.clear()
            goodsAdapter.setTextSize(12)
            goodsAdapter.data.addAll(item?.torderGoodsList ?: ArrayList())
            goodsAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(p0: BaseQuickAdapter<*, *>?, p1: View?, p2: Int) {
                    // Forwards a goods line tap as a click on the order row.
                    helper.itemView.performClick()
                }
            })
            // Reacts only to tv_comment_status and passes on just the id of the TorderGoods at
            // that position.
            goodsAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(baseAdapter: BaseQuickAdapter<*, *>?, childView: View?, position: Int) {
                    if (childView?.id == R.id.tv_comment_status) {
                        val required = baseAdapter?.data?.get(position) as TorderGoods
                        listener?.onCommentClick(required.id)
                    }
                }
            })
            rv.layoutManager = LinearLayoutManager(mContext)
            rv.layoutManager?.setAutoMeasureEnabled(true)
            rv.adapter = goodsAdapter
            // Keeps the nested list from taking focus away from the outer order list.
            rv.isFocusable = false
            rv.isFocusableInTouchMode = false
        }
    }
}
