package com.prinonix.merchant.api.body

/**
 * A page of seller orders: total, next-page flag and a non-null list.
 */
class SearchOrderBySellerResponse {
    var total: Int = 0
    var hasNextPage: Boolean? = null
    var list: MutableList<SearchOrderBySellerResponseList> = ArrayList()
}
