package com.prinonix.merchant.api.body

/**
 * Delivery request with order and goods ids, delivery type, logistics company, waybill number and
 * address fields, all strings defaulting to empty.
 */
class DeliverOrderBody(
    var orderId: String = "",
    var orderGoodsIds: String = "",
    var deliveryType: String = "",
    var logisticsCompany: String = "",
    var wayBillNo: String = "",
    var changeAddress: String = "",
    var temporaryAddress: String = ""
)
