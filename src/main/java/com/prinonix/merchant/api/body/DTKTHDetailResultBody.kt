/*
 * Return request detail: the requester, goods, money, reason, explanation, pictures, create time,
 * refusal reason and remaining handling time.
 */
package com.prinonix.merchant.api.body

/** One refund/return request with its full detail. */
class DTKTHDetailResultBody {
    /**
     * Non-null, starting as an empty string.
     */
    var returnId: String = ""
    var orderId: String? = null
    var orderGoodsId: String? = null
    var createPerson: String? = null
    var createPersonName: String? = null
    var memPortrait: String? = null
    var goodsName: String? = null
    var goodsPicture: String? = null
    var goodsProperties: String? = null
    var price: String? = null
    var amount: Int = 0
    var shopReturnMoney: String? = null
    var returnType: String? = null
    var returnStatus: String? = null
    var returnReason: String? = null
    var returnExplain: String? = null
    var returnPic: String? = null
    var createTime: String? = null
    var refuseReason: String? = null
    var handleReturnRemainTime: Long? = null
    /**
     * Stays null unless the JSON carries an address object.
     */
    var address: AddressBean? = null
}
