/*
 * Fills one item_sales row per Coupon with its amount, name, per-member limit, date range, counts
 * and order total. Coupon status and type decide which badges and labels are visible. The
 * threshold tip is written first and then overwritten with "无门槛" for type 1 and type 3, so only
 * type 2 and unknown types keep it.
 */
package com.prinonix.merchant.sales

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.Coupon
import com.raldaro.toolslib.DateUtils
import com.raldaro.toolslib.NumberUtils

/**
 * 优惠券列表Adapter
 */
class SalesAdapter : BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout.item_sales) {

    override fun convert(helper: BaseViewHolder?, item: Coupon?) {

        helper?.let {
            // The item!! throws if the adapter is handed a null coupon.
            it.setText(R.id.sales_money,"${item!!.amount}")
            it.setText(R.id.name,item.name)
            it.setText(R.id.max_num,"每人限领${item.memberReceiveLimit}张")
            val time = "${DateUtils.formatTime(item.startime, DateUtils.datePattern())}-${DateUtils.formatTime(item.endtime,DateUtils.datePattern())}"
            it.setText(R.id.time,time)
            // Remaining count is num minus receiveNum; num 100 with receiveNum 30 shows 70.
            it.setText(R.id.num_one,"${item.num-item.receiveNum}")
            it.setText(R.id.num_two,"${item.receiveNum}")
            it.setText(R.id.num_three,"${item.useNum}")
            it.setText(R.id.num_four,"${NumberUtils.formatMoney(item.totalOrderAmount)}")
            //优惠券状态 1-启用
            it.setGone(R.id.imgv,item.status!=1)
            it.setText(R.id.sales_tip,"满${NumberUtils.formatMoney(item.threshold)}元可用")
            //显示积分隐藏积分商城标签
            it.setGone(R.id.sales_iv_creditshop,item.status==1 && item.beIntegralMallCoupon)
            //优惠券类型 1-商品优惠券  2-店铺优惠券  3-店铺收藏券
            it.setGone(R.id.goods_name,item.type==1)
            // Type 3 with threshold 50 shows "无门槛" in place of "满50元可用"; goods_name was made
            // visible above only for type 1.
            when(item.type){
                1->{
                    it.setText(R.id.type_rbtn,"商品优惠券")
                    it.setText(R.id.goods_name,item.goodsName)
                    it.setText(R.id.sales_tip,"无门槛")
                }
                2->{
                    it.setText(R.id.type_rbtn,"店铺优惠券")
                }
                3->{
                    it.setText(R.id.type_rbtn,"店铺收藏券")
                    it.setText(R.id.sales_tip,"无门槛")
                }
                else->{
                    // Unknown types are labelled as shop coupons and keep the threshold tip.
                    it.setText(R.id.type_rbtn,"店铺优惠券")
                }
            }

        }
    }
}
