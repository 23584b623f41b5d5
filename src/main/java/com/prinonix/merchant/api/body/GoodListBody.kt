package com.prinonix.merchant.api.body

/**
 * Paging request with issue and checkGoodsStatus filters, all strings defaulting to empty.
 */
class GoodListBody(
    var issue: String = "",
    var checkGoodsStatus: String = "",
    var limit: String = "",
    var page: String = ""
)
