/*
 * One page of fund entries with total, next-page flag and a nullable list.
 */
package com.prinonix.merchant.api.body

class QueryAccountTrance {
    var total: Int = 0
    var hasNextPage: Boolean? = null
    var list: MutableList<QueryAccountTranceDetails>? = null
}
