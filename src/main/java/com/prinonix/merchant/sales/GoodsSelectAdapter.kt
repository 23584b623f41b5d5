/*
 * Binds each GoodsListBean to a goods row that has a checkbox image. The row shows the name,
 * image, price, stock and total sales, taken from the item and its goods. The checkbox mirrors the
 * item's checked flag, which the activity toggles before it notifies the adapter. Items with an
 * active coupon, or whose goods are new-user-only, are drawn with grey name and price text.
 */
package com.prinonix.merchant.sales

import android.graphics.Color
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.GoodsListBean
import com.prinonix.merchant.utils.getImageUrl1000
import com.prinonix.merchant.utils.getLoadingRequestOptions

class GoodsSelectAdapter : BaseQuickAdapter<GoodsListBean, BaseViewHolder>(R.layout.layout_good_info) {

    override fun convert(helper: BaseViewHolder?, item: GoodsListBean?) {

        helper?.let {

            it.setVisible(R.id.order_check, true)
            // item!! throws if the adapter passes a null item.
            it.setText(R.id.goods_name, item!!.goods.goodsName)
            Glide.with(mContext)
                    .load(getImageUrl1000(item.onePic))
                    .apply(getLoadingRequestOptions())
                    .into(it.getView<ImageView>(R.id.goods_img))
            it.setText(R.id.goods_price, "¥" + item.goods.goodsPrice)
            // Stock and total sales share one text view, on two lines.
            it.setText(R.id.goods_stock, "库存：" + item.totalStockNum + "\n总销量：" + item.totalSaleNum)
            // Both branches set the image because row views are reused, and skipping one would
            // leave the previous item's checkbox showing.
            if (item.checked) {
                it.setImageResource(R.id.order_check, R.drawable.checked)
            } else {
                it.setImageResource(R.id.order_check, R.drawable.check_no)
            }

            //商品是否有生效优惠券   是否是新人专享  0是新人专享
            if (item.hasValidCoupon == "1" || item.goods.isNewEnjoy == "0") {
                it.setTextColor(R.id.goods_name, Color.parseColor("#ffa0a0a0"))
                it.setTextColor(R.id.goods_price, Color.parseColor("#ffa0a0a0"))
            } else {
                it.setTextColor(R.id.goods_name, Color.parseColor("#ff222222"))
                it.setTextColor(R.id.goods_price, Color.parseColor("#ffff3030"))
            }
        }

    }

}
