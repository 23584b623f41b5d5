package com.prinonix.merchant.api.body

/**
 * Paging body with an order status and a searchKey, all empty-string defaults.
 */
class SearchOtherOrderBySeller(
    var limit: String = "",
    var page: String = "",
    var orderStatus: String = "",
    var searchKey: String = ""
)
