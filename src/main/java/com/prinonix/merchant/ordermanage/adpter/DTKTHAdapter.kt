/*
 * Binds one return or refund request into a list row. The constructor's status picks the layout:
 * "JXZ" shows the return reason, the unit price and a summary total, and "ALL" shows the refund
 * amount with the other footer layout. Product properties are split on ";" into two display lines,
 * and the original price is struck through for group-buy goods. The approve and refuse buttons get
 * their labels, enabled state and a countdown text from returnType and returnStatus. Taps on the
 * avatar, both buttons, the details button and the order number are registered as child clicks for
 * the host to handle.
 */
package com.prinonix.merchant.ordermanage.adpter

import android.graphics.Color
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.text.Html
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.CheckAllReturnOrderList
import com.prinonix.merchant.utils.formatMoney
import com.prinonix.merchant.utils.getImageUrl1000
import com.prinonix.merchant.utils.getImageUrl200
import com.prinonix.merchant.utils.getLoadingRequestOptions
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.raldaro.toolslib.DateUtils
import com.raldaro.toolslib.NumberUtils

class DTKTHAdapter(val status:String) : BaseQuickAdapter<CheckAllReturnOrderList, BaseViewHolder>(R.layout.item_order_dtkth) {

    override fun convert(holder: BaseViewHolder?, item: CheckAllReturnOrderList?) {
        if (holder==null) return
        if (item==null) return

        holder.setText(R.id.user_name_tv, item.createPersonName)
        holder.setText(R.id.order_number_tv, mContext.getString(R.string.dzf_order_number, item.orderId))
        Glide.with(mContext).load(getImageUrl200(item.memPortrait)).apply(RequestOptions().placeholder(R.drawable.service).error(R.drawable.service)).into(holder.getView<ImageView>(R.id.user_icon_imgv))

        // 订单状态
        if (!item.orderStatus.isNullOrEmpty()) {

            // This local shadows the constructor's status only inside this block, so the later
            // "JXZ" and "ALL" checks still read the constructor value.
            var status = ""
            // Only codes 1, 2, 3 and 9 map to a label; any other code leaves an empty string,
            // which clears the text.
            when (item.orderStatus) {
                "1" -> {
                    status = "待付款"
                }
                "2" -> {
                    status = "待发货"
                }
                "3" -> {
                    status = "已发货"
                }
                "9" -> {
                    status = "已收货"
                }

            }

            holder.setText(R.id.old_order_status_tv, status)
        }

        // 商品图片
        val view = holder.getView<ImageView>(R.id.good_icon_imgv)
        view?.run {
            Glide.with(mContext).load(getImageUrl1000(item.goodsPicture))
                .apply(getLoadingRequestOptions()).into(this)
        }

        holder.setText(R.id.goods_name_tv, item.goodsName)

        var properties = item.goodsProperties
        // Defaults to a bare line break so the properties text still spans two lines when there
        // are no properties.
        var properties2 = "\n"
        if (!properties.isNullOrEmpty()) {
            properties2 = properties
            // "红色;XL" becomes "红色\nXL" and "红色" becomes "红色\n"; three or more parts keep only the
            // first part, because the second is added only when there are exactly two.
            var colorAndSize = properties.split(";")
            if (colorAndSize.isNotEmpty()) {
                properties2 = colorAndSize[0] + "\n"
                if (colorAndSize.size == 2) properties2 = properties2+colorAndSize[1]
            }
        }

        // In "JXZ" mode the refund reason is appended as a further line under the properties.
        if (status=="JXZ"){
            if (properties2.isEmpty()) {
                holder.setText(R.id.goods_properties_tv,"\n"+"\n" + "退款原因：" + item.returnReason)
            } else {
                holder.setText(R.id.goods_properties_tv,properties2+"\n" + "退款原因：" + item.returnReason)
            }
        } else {
            holder.setText(R.id.goods_properties_tv,properties2)
        }

        // "JXZ" rows show the item's unit price, while every other mode shows the shop's refund
        // amount.
        if (status=="JXZ"){
            holder.setText(R.id.goods_price_tv, "¥ " + item.price)
        } else {
            holder.setText(R.id.goods_price_tv, "退款金额：¥ " + item.shopReturnMoney)
        }

        holder.setText(R.id.goods_num_tv, "x" + item.amount)

        // The checks use contains, so a "0" anywhere wins: "10" is treated as not a group buy.
        // setGone takes a visibility flag, so false here removes tv_price from the layout.
        if (item.isGroupBuy.isNullOrEmpty() || item.isGroupBuy.contains("0")) {
            holder.setVisible(R.id.pingou, false)
            holder.setGone(R.id.tv_price, false)
        }
        else if (item.isGroupBuy.contains("1"))
        {
            // When isGroupBuy holds "1" but initialPrice is null, neither view's visibility is
            // changed.
            if (item.initialPrice!=null)
            {
                holder.setVisible(R.id.pingou, true)
                holder.setGone(R.id.tv_price, true)

                val initialPrice = item.initialPrice?.let { "¥ " + NumberUtils.formatMoney(it) }
                holder.setText(R.id.tv_price, initialPrice)
                val tv_price = holder.getView<TextView>(R.id.tv_price)
                tv_price?.paint?.isAntiAlias = true//抗锯齿
                // Assigning flags replaces any flags set before, leaving only anti-aliasing and
                // strike-through on the original price.
                tv_price?.paint?.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
            }

        }

        //商品合计
        if (status=="JXZ"){
            // layout_cl is shown and layout_all is hidden; the footer total uses shopReturnMoney,
            // with points appended under the same non-empty, non-"0" rule as elsewhere.
            holder.setGone(R.id.layout_cl, true)
            holder.setGone(R.id.layout_all, false)
            var totalPrice = ""
            if (item.integralNum.isNullOrEmpty().not() && item.integralNum != "0") {
                totalPrice =
                    formatMoney(item.shopReturnMoney?.toDouble()) + "+" + (item.integralNum
                        ?: "") + "积分"
            } else {
                totalPrice =
                    formatMoney(item.shopReturnMoney?.toDouble())
            }

            val postage =
                    formatMoney(item.fare?.toDouble())
            // order_list_tip is filled with quantity, total and postage, and it is parsed as HTML,
            // so the format string may carry markup.
            holder.setText(
                R.id.total_count_tv,
                Html.fromHtml(
                    mContext.getString(
                        R.string.order_list_tip,
                        item.amount,
                        totalPrice,
                        postage
                    )
                )
            )

        }else if (status=="ALL"){
            // "ALL" swaps the two footers; any other status value leaves both untouched.
            holder.setGone(R.id.layout_cl, false)
            holder.setGone(R.id.layout_all, true)
        }

        // Both views are cast to QMUIRoundButton, so the layout must declare them with that type
        // or binding throws ClassCastException.
        val btnAgree: Button = holder.getView(R.id.btn_agree) as QMUIRoundButton
        val btnRefused = holder.getView(R.id.btn_refused) as QMUIRoundButton
        val stateFree = Color.parseColor("#29A3FF")
        val stateButton = Color.parseColor("#A0A0A0")
        // Cleared first, so a recycled row never shows another request's countdown.
        holder.setText(R.id.order_deal_time_tv, "")
        // returnType "1" gets return-and-refund labels and handling; every other value falls to
        // the refund-only branch.
        if (item.returnType=="1"){
            val colorStateList = ContextCompat.getColorStateList(mContext, R.color.colors_button_blue)
            @Suppress("DEPRECATION")
            val bgDrawable: QMUIRoundButtonDrawable =
                    btnRefused.background as QMUIRoundButtonDrawable
            // Gives the refuse button a 1dp outline coloured from colors_button_blue.
            bgDrawable.setStrokeData(QMUIDisplayHelper.dpToPx(1), colorStateList)
            btnAgree.text="同意退货/退款"
            btnRefused.text="拒绝退货/退款"
            // Status "2" is the only case that disables the refuse button and turns its text grey.
            // Statuses "1", "2" and "3" show a countdown only when the remaining time is above
            // zero.
            when(item.returnStatus){

                "1"->{
                    btnRefused.isEnabled = true //是否为可用状态
                    btnRefused.setTextColor(stateFree) //QMUIRoundButton设置文字颜色
                    btnAgree.text="同意退货/退款"
                    // Elvis binds tighter than ">", so a null remaining time counts as 0 and no
                    // countdown is shown.
                    if (item.handleReturnRemainTime?:0L>0L){
                        holder.setText(R.id.order_deal_time_tv, "退货/退款处理" + "\n" + "还剩" + DateUtils.formatDurationFull(item.handleReturnRemainTime))
                    }
                }
                "2"->{
                    btnAgree.text="收到货同意退款"
                    btnRefused.isEnabled = false //是否为可用状态
                    btnRefused.setTextColor(stateButton) //QMUIRoundButton设置文字颜色
                    if (item.handleReturnRemainTime?:0L>0L){
                        holder.setText(R.id.order_deal_time_tv, "退货/退款处理(待买家退货)" + "\n" + "还剩" + DateUtils.formatDurationFull(item.handleReturnRemainTime))
                    }
                }
                "3"->{
                    btnRefused.isEnabled = true //是否为可用状态
                    btnRefused.setTextColor(stateFree) //QMUIRoundButton设置文字颜色
                    btnAgree.text="收到货同意退款"
                    if (item.handleReturnRemainTime?:0L>0L){
                        holder.setText(R.id.order_deal_time_tv, "退货/退款处理(待商家收货)" + "\n" + "还剩" + DateUtils.formatDurationFull(item.handleReturnRemainTime))
                    }
                }
                "4"->{
                    btnRefused.isEnabled = true //是否为可用状态
                    btnRefused.setTextColor(stateFree) //QMUIRoundButton设置文字颜色
                    holder.setText(R.id.order_deal_time_tv, "退货/退款完成")
                }
                "5"->{
                    btnRefused.isEnabled = true //是否为可用状态
                    btnRefused.setTextColor(stateFree) //QMUIRoundButton设置文字颜色
                    holder.setText(R.id.order_deal_time_tv, "退货/退款关闭")
                }
                else->{
                    btnRefused.isEnabled = true //是否为可用状态
                    btnRefused.setTextColor(stateFree) //QMUIRoundButton设置文字颜色
                    holder.setText(R.id.order_deal_time_tv, "")
                }
            }


        }else{
            // The refuse button is re-enabled and coloured here because a recycled row may still
            // carry the disabled state left by a status "2" return.
            btnRefused.isEnabled = true //是否为可用状态
            btnRefused.setTextColor(stateFree) //QMUIRoundButton设置文字颜色
            btnAgree.text="同意退款"
            btnRefused.text="拒绝退款"
            when(item.returnStatus){
                "1"->{
                    if (item.handleReturnRemainTime?:0L>0L){
                        holder.setText(R.id.order_deal_time_tv, "退款处理 还剩" + DateUtils.formatDurationFull(item.handleReturnRemainTime))
                    }
                }
                "2"->{
                    holder.setText(R.id.order_deal_time_tv, "")
                }
                "3"->{
                    holder.setText(R.id.order_deal_time_tv, "")
                }
                "4"->{
                    holder.setText(R.id.order_deal_time_tv, "退款完成")
                }
                "5"->{
                    holder.setText(R.id.order_deal_time_tv, "退款关闭")
                }
                else->{
                    holder.setText(R.id.order_deal_time_tv, "")
                }

            }
        }


        // These ids are delivered through the adapter's child-click callback, so one host listener
        // tells the avatar, the two buttons, the details button and the order number apart.
        holder.addOnClickListener(R.id.user_icon_imgv)
        holder.addOnClickListener(R.id.btn_agree)
        holder.addOnClickListener(R.id.btn_refused)
        holder.addOnClickListener(R.id.dtkth_details_btn)
        holder.addOnClickListener(R.id.order_number_tv)

    }
}
