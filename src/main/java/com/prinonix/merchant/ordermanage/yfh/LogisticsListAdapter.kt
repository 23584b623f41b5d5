/*
 * Binds one LogisticsDetail to an item row. The status label comes from the state prefix and
 * whether a logisticCode exists. The row also shows up to three goods thumbnails, a
 * shipper:tracking line and the text of the last trace. Every text field is set on each bind so
 * that recycled rows do not keep values from an earlier item.
 */
package com.prinonix.merchant.ordermanage.yfh

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.LogisticsDetail

class LogisticsListAdapter : BaseQuickAdapter<LogisticsDetail, BaseViewHolder>(R.layout.item_logistics) {
    override fun convert(helper: BaseViewHolder?, item: LogisticsDetail?) {
        if (helper != null && item != null) {
            val img0 = helper.getView<ImageView>(R.id.img0)
            val img1 = helper.getView<ImageView>(R.id.img1)
            val img2 = helper.getView<ImageView>(R.id.img2)

            // img1 and img2 are hidden first so that a recycled row showing fewer pictures drops
            // the thumbnails left from a previous item. img0 is not reset here.
            img1.visibility = View.GONE
            img2.visibility = View.GONE

            var status: String? = null
            // The checks run in order. A state starting with "99" wins even when there is a
            // tracking code. Next, no logisticCode gives the pending label. After that, prefix "1"
            // and prefix "3" each get their own label, and anything else counts as in transit. For
            // example, state "30" with code "A1" gives 签收, and state "99" with no code gives 无需物流.
            status = if (item.state.startsWith("99")) {
                "无需物流"//无需物流
            } else {
                if (item.logisticCode.isNullOrEmpty()) {
                    "待发货"
                } else {
                    if (item.state.startsWith("1")) {
                        "已取件"
                    } else {
                        if (item.state.startsWith("3")) {
                            "签收"
                        } else {
                            "运输中"
                        }
                    }
                }
            }
            helper.setText(R.id.status, status)

            // Only indices 0 to 2 have image views, so pictures after the third are skipped. A
            // list with no pictures leaves img0 as it was.
            for (i in 0 until item.goodsPictures.size) {
                if (i == 0) {
                    Glide.with(mContext)
                            .load(item.goodsPictures[0])
                            .placeholder(R.drawable.pic_loading)
                            .centerCrop()
                            .into(img0)
                    img0.visibility = View.VISIBLE
                } else if (1 == i) {
                    Glide.with(mContext)
                            .load(item.goodsPictures[1])
                            .placeholder(R.drawable.pic_loading)
                            .centerCrop()
                            .into(img1)
                    img1.visibility = View.VISIBLE
                } else if (2 == i) {
                    Glide.with(mContext)
                            .load(item.goodsPictures[2])
                            .placeholder(R.drawable.pic_loading)
                            .centerCrop()
                            .into(img2)
                    img2.visibility = View.VISIBLE
                }
            }

            // The shipper and tracking line appears only when both codes exist. Otherwise the text
            // is cleared so that a stale number from a recycled row is not shown.
            if (!item.shipperCode.isNullOrEmpty() && !item.logisticCode.isNullOrEmpty()) {
                helper.setText(R.id.num, "${item.shipperCode}:${item.logisticCode}")
            } else {
                helper.setText(R.id.num, "")
            }
            // Both a null list and an empty list show the placeholder text.
            if (item.traces == null || item.traces.isEmpty()) {
                helper.setText(R.id.msg, "暂无物流信息")
            } else if (item.traces.size == 1) {
                helper.setText(R.id.msg, item.traces[0].acceptStation)
            } else if (item.traces.size > 1) {
                helper.setText(R.id.msg, item.traces.last().acceptStation)
            }
        }
    }

}
