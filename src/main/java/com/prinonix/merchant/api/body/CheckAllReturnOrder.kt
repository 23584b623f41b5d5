/*
 * One page of return orders: a total count, a next-page flag and a nullable list.
 */
package com.prinonix.merchant.api.body

class CheckAllReturnOrder {
    var total: Int = 0
    var hasNextPage: Boolean? = null
    var list: MutableList<CheckAllReturnOrderList>? = null
}
