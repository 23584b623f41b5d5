package com.prinonix.merchant.api.body

/** Pays the shop deposit; payWay 1 Alipay, 2 WeChat, 3 bank card. */
class DepositDto(
    var bankCard: String = "",
    var money: Double = 0.0,
    var orderNo: String = "",
    var payWay: String = "",
    var password: String = "",
    var shopsId: String = "",
    var bondType: Int = 1
)
