package com.prinonix.merchant.api.body

/**
 * Order edit body: fare fields, total money, and a list of per-line goods prices.
 */
class EditOrderBody(
    var orderId: String = "",
    var fare: String = "",
    var freeFare: String = "",
    var totalMoney: String = "",
    var editOrderGoodsDtos: List<EditOrderGoodsDto> = ArrayList()
)
