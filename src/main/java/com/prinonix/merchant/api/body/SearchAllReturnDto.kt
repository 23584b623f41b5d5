package com.prinonix.merchant.api.body

/**
 * Paging body with limit, page and type strings, empty by default.
 */
class SearchAllReturnDto(var limit: String = "", var page: String = "", var type: String = "")
