/*
 * Row of a paged return-order list, carrying order and goods details, money amounts as strings,
 * and the requester's name and portrait.
 */
package com.prinonix.merchant.api.body

import com.alibaba.fastjson.annotation.JSONField

/** One refund/return request of the after-sales list. */
class CheckAllReturnOrderList {
    /**
     * The only non-null id, starting as an empty string.
     */
    var returnId: String = ""
    var orderId: String? = null
    var orderGoodsId: String? = null
    var orderStatus: String? = null
    var createPerson: String? = null
    var createPersonName: String? = null
    var memPortrait: String? = null
    var goodsName: String? = null
    var goodsPicture: String? = null
    var goodsProperties: String? = null
    var price: String? = null
    var amount: Int = 0
    var fare: String? = null
    var integralNum: String? = null
    var shopReturnMoney: String? = null
    var returnReason: String? = null
    var returnType: String? = null
    var returnStatus: String? = null
    var handleReturnRemainTime: Long? = null
    /**
     * Kotlin names these accessors isGroupBuy() and setGroupBuy(), so the JSONField name on both
     * keeps fastjson reading and writing the key isGroupBuy.
     */
    @get:JSONField(name = "isGroupBuy") @set:JSONField(name = "isGroupBuy")
    var isGroupBuy: String = ""
    var initialPrice: Double? = null
}
