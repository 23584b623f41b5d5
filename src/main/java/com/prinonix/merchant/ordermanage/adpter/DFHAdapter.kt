/*
 * Binds one order row in the fixed awaiting-shipment state shown in the header label. The row
 * shows the order id, the time, a goods, price and fare summary, and an optional remark. It also
 * shows an order-level checkbox whose checked state comes from allChecked, which the presenter
 * pre-sets for status "2". The deliver button, the checkbox and the order-id text are registered
 * as child clicks, so they reach the adapter's child-click listener. The nested goods list uses
 * GoodsAdapter in style 12 with checkboxes and knows its order id.
 */
package com.prinonix.merchant.ordermanage.adpter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList
import com.prinonix.merchant.utils.formatMoney

/**
 * description:待发货adapter
 */
class DFHAdapter : BaseQuickAdapter<SearchOrderBySellerResponseList, BaseViewHolder>(R.layout.item_order_dfh) {
    override fun convert(helper: BaseViewHolder?, item: SearchOrderBySellerResponseList?) {
        helper?.run {
            val box = getView<CheckBox>(R.id.all_order_check)
            setText(R.id.order_time_tv, item?.orderTime)
            // The order id fills the dzf_order_number resource in the same place where the other
            // adapter shows a countdown.
            setText(R.id.order_cancel_tv, mContext.getString(R.string.dzf_order_number, item?.orderId))
            setText(R.id.order_tip_tv, "待发货")
            var sum = 0
            if (!item?.torderGoodsList.isNullOrEmpty()) {
                item?.torderGoodsList!!.forEach { t -> sum += t.amount }
            }
            val javeCount: String
            // If integralNum is "5", the text is the formatted total, "+", "5" and the points
            // label; otherwise the total alone is formatted, falling back to 0.0 when it is null.
            if (!TextUtils.isEmpty(item?.integralNum) && item?.integralNum != "0") {
                javeCount = "${formatMoney(item?.totalNum)}" + "+" + "${item?.integralNum}" + "积分"
            } else {
                javeCount = "${formatMoney(item?.totalNum ?: 0.0)}"
            }
            val deliverPrice = "${formatMoney(item?.totalFare ?: 0.0)}"
            // Fills order_list_tip with the goods count, price text and fare, then renders the
            // result as HTML.
            setText(R.id.order_deliver_tv, Html.fromHtml(mContext.getString(R.string.order_list_tip,
                    sum.toString(),
                    javeCount,
                    deliverPrice)))
            // Child clicks are delivered through the adapter's child-click listener rather than
            // the row's item click.
            addOnClickListener(R.id.deliver)
            // item is forced non-null here, so any later plain item access in this bind depends on
            // it.
            if (item!!.orderRemark.isNullOrEmpty()) {
                helper.setGone(R.id.layout_msg, false)
            } else {
                helper.setText(R.id.tv_msg, item.orderRemark)
                helper.setGone(R.id.layout_msg, true)
            }
            setGone(R.id.all_order_check, true)
            addOnClickListener(R.id.all_order_check)
            addOnClickListener(R.id.order_cancel_tv)
            // The selected state is set on every bind, separately from the checked state below.
            box.isSelected = true
            // Each bind sets the checkbox from the model, so a toggle survives recycling only if
            // allChecked is updated.
            setChecked(R.id.all_order_check, item.allChecked)


            val childRecyclerView = getView<RecyclerView>(R.id.order_item_rv)
            childRecyclerView.layoutManager = LinearLayoutManager(mContext)
            childRecyclerView.layoutManager?.isAutoMeasureEnabled = true
            val childAdapter = GoodsAdapter()
            childAdapter.data.clear()
            // Goods rows show checkboxes that can be toggled, and each one is tagged with this
            // order's id.
            childAdapter.setShowCheckBox(true)
            childAdapter.setCheckable(true)
            childAdapter.orderId = item?.orderId
            childAdapter.setItemStyle(12)
            if (item?.torderGoodsList != null) {
                childAdapter.data.addAll(item?.torderGoodsList)
            }
            // 子列表的点击交给外层条目处理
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
