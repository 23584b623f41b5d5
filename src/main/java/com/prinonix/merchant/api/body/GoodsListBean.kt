/*
 * Serializable goods-list row that wraps a GoodsBean with stock and sales totals, audit reasons
 * and coupon and promotion flags.
 */
package com.prinonix.merchant.api.body

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

class GoodsListBean : Serializable {
    var goods: GoodsBean = GoodsBean()
    var onePic: String? = null
    var totalStockNum: Int = 0
    var totalSaleNum: Int = 0
    var auditFailReason: String? = null
    var auditLowerReason: String? = null
    var hasValidCoupon: String? = null
    /**
     * JSONField on both accessors keeps fastjson on the key isGroupBuy; isNewEnjoy below is
     * handled the same way.
     */
    @get:JSONField(name = "isGroupBuy") @set:JSONField(name = "isGroupBuy")
    var isGroupBuy: String? = null
    @get:JSONField(name = "isNewEnjoy") @set:JSONField(name = "isNewEnjoy")
    var isNewEnjoy: String? = null
    @Transient
    var checked: Boolean = false
}
