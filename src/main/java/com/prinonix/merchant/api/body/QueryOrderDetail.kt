/*
 * Serializable full order detail: address, buyer, payment time and type, paid, fare and total
 * figures, remaining handling time, and the goods lines.
 */
package com.prinonix.merchant.api.body

import java.io.Serializable

class QueryOrderDetail : Serializable {
    var address: AddressBean? = null
    var addressId: String? = null
    var assembleId: String? = null
    var createPerson: String? = null
    var createPersonName: String? = null
    var discountNum: String? = null
    var expireTime: String? = null
    var handleOrderRemainTime: Long? = null
    var integralNum: String? = null
    var kuaiDiNiaoResModel: String? = null
    var onceSend: String? = null
    var orderId: String? = null
    var orderRemark: String? = null
    var orderStatus: String? = null
    var orderTime: String? = null
    var payTime: String? = null
    var payType: String? = null
    var realPayNum: Double? = null
    var shopsId: String? = null
    var shopsName: String? = null
    var shopsPortrait: String? = null
    /**
     * Typed Any?, while SearchOrderBySellerResponseList's factory takes a non-null String, so a
     * caller must convert this value before passing it there.
     */
    var temporaryAddress: Any? = null
    /**
     * Starts as an empty list rather than null.
     */
    var torderGoodsList: MutableList<TorderGoods> = ArrayList()
    var totalFare: Double? = null
    var totalNum: Double? = null
    var tradeSource: String? = null
}
