/*
 * Binds each TorderGoods row and applies display flags set through the setters. The flags are read
 * only inside convert, so a flag changed after binding shows only on rows bound again. Each bind
 * sets the padding, picture, texts and text size, then the status label, the review entry and the
 * checkbox. The checkbox writes its state straight into item.checked, so the selection lives on
 * the data rather than on recycled views.
 */
package com.prinonix.merchant.ordermanage.adpter

import android.util.TypedValue
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.TorderGoods

/**
 * The goods rows inside an order card or the order detail: picture, name, spec, price and count.
 * showComment adds the review entry (tv_comment_status, a child click) of completed orders;
 * isClosed marks the rows of a closed order. A checkable adapter lets the seller tick the goods
 * of orderId that can be shipped (status 2 or 5).
 */
class GoodsAdapter(private val showComment: Boolean = false, private val isClosed: Boolean = false) :
        BaseQuickAdapter<TorderGoods, BaseViewHolder>(R.layout.item_order_goods) {

    var orderId: String? = null
    /**
     * Text size in sp for the four text views, 14 unless a setter changes it.
     */
    private var textSize = 14
    private var showCheckBox = false
    private var checkable = false
    private var showGoodsStatus = false
    private var editable = false
    private var embedded = false
    /**
     * Horizontal padding in dp. convert scales it by the display density, e.g. 12 at density 3.0
     * gives 36 px on each side.
     */
    private var itemMargin = 0
    private var sourceType = 0

    fun setTextSize(size: Int) {
        textSize = size
    }

    /**
     * Style 12 and 13 are the compact list-card styles; they set the text size.
     */
    fun setItemStyle(style: Int) {
        textSize = style
    }

    fun setShowCheckBox(show: Boolean) {
        showCheckBox = show
    }

    fun setCheckable(checkable: Boolean) {
        this.checkable = checkable
    }

    fun setShowGoodsStatus(show: Boolean) {
        showGoodsStatus = show
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
        // Editing shows the box and makes it checkable. Turning editing off makes it uncheckable
        // but leaves the box shown.
        if (editable) showCheckBox = true
        checkable = editable
    }

    fun setEmbedded(embedded: Boolean) {
        this.embedded = embedded
    }

    fun setItemMargin(margin: Int) {
        itemMargin = margin
    }

    /**
     * 11 is the order detail screen.
     */
    fun setSourceType(type: Int) {
        sourceType = type
    }

    override fun convert(helper: BaseViewHolder, item: TorderGoods) {
        // Only goods statuses 2 and 5 count as shippable. This drives both the 待发货 label and
        // whether the box is enabled.
        val shippable = item.orderGoodsStatus == "2" || item.orderGoodsStatus == "5"
        // Scales the dp margin by density, then truncates to whole pixels.
        val margin = (itemMargin * mContext.resources.displayMetrics.density).toInt()
        // Keeps the row's own top and bottom padding and replaces only left and right.
        helper.itemView.setPadding(margin, helper.itemView.paddingTop, margin, helper.itemView.paddingBottom)
        Glide.with(mContext).load(item.picUrl).into(helper.getView<ImageView>(R.id.iv_goods))
        helper.setText(R.id.tv_goods_name, item.goodsName)
        // A null spec shows as empty. Semicolons between spec parts become spaces.
        helper.setText(R.id.tv_goods_props, item.goodsProperties?.replace(";", " ") ?: "")
        helper.setText(R.id.tv_goods_price, "¥ ${item.price}")
        helper.setText(R.id.tv_goods_num, "x${item.amount}")
        listOf(R.id.tv_goods_name, R.id.tv_goods_props, R.id.tv_goods_price, R.id.tv_goods_num).forEach {
            helper.getView<TextView>(it).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        }

        // The label shows when statuses are requested, the order is closed, or the item has a
        // return. For example, hasReturn "1" shows 退款中 even with showGoodsStatus false.
        helper.setGone(R.id.tv_goods_status, showGoodsStatus || isClosed || item.hasReturn == "1")
        // The first match wins: closed beats refund, refund beats shipped, and shipped beats
        // awaiting shipment. Any other status leaves the label empty.
        helper.setText(R.id.tv_goods_status, when {
            isClosed -> "已关闭"
            item.hasReturn == "1" -> "退款中"
            item.orderGoodsStatus == "3" -> "已发货"
            shippable -> "待发货"
            else -> ""
        })

        helper.setGone(R.id.tv_comment_status, showComment)
        // commentProgress "1" labels the entry for replying. Any other value, null included,
        // labels it for viewing.
        helper.setText(R.id.tv_comment_status, if (item.commentProgress == "1") "回复评价" else "查看评价")
        // Registered on every row, hidden or not. Clicks go to the host's child-click listener.
        helper.addOnClickListener(R.id.tv_comment_status)

        val box = helper.getView<CheckBox>(R.id.cb_goods)
        helper.setGone(R.id.cb_goods, showCheckBox)
        // The old listener is removed before isChecked is set. Otherwise a recycled row's listener
        // would write this value into the item it showed before.
        box.setOnCheckedChangeListener(null)
        box.isChecked = item.checked
        // Enabled only when the adapter is checkable and the item is shippable. A disabled box
        // still shows item.checked.
        box.isEnabled = checkable && shippable
        box.setOnCheckedChangeListener { _, isChecked -> item.checked = isChecked }
    }
}
