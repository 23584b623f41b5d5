/*
 * Coupon definition in which amount and threshold default to 0.0, memberReceiveLimit to 1, and the
 * start and end times to 0.
 */
package com.prinonix.merchant.api.body

class CouponCategory(
    var id: String? = null,
    var name: String = "",
    var type: Int = 0,
    var amount: Double = 0.0,
    var threshold: Double = 0.0,
    var num: Int = 0,
    var memberReceiveLimit: Int = 1,
    var startime: Long = 0,
    var endtime: Long = 0,
    var goodsId: String? = null,
    var shopsId: String = ""
)
