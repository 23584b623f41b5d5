package com.prinonix.merchant.api.body

/**
 * Paging body with limit, page and orderStatus strings, empty by default.
 */
class SearchOrderBySeller(var limit: String = "", var page: String = "", var orderStatus: String = "")
