package com.prinonix.merchant.api.body

/** A coupon kind of the shop; type 1 goods, 2 shop, 3 shop-collect; status 1 active. */
class Coupon {
    var id: String? = null
    var name: String? = null
    /**
     * type and status default to 0, which matches none of the listed codes, so an unset coupon is
     * not active.
     */
    var type: Int = 0
    var status: Int = 0
    var amount: Double? = null
    var threshold: Double? = null
    var num: Int = 0
    var receiveNum: Int = 0
    var useNum: Int = 0
    var memberReceiveLimit: Int = 0
    var totalOrderAmount: Double? = null
    /**
     * Nullable Longs; a missing start or end stays null.
     */
    var startime: Long? = null
    var endtime: Long? = null
    var goodsId: String? = null
    var goodsName: String? = null
    var beIntegralMallCoupon: Boolean = false
}
