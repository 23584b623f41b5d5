/*
 * Total count and a nullable list of FindList articles.
 */
package com.prinonix.merchant.api.body

class QueryForByCondition {
    var total: Int = 0
    var list: MutableList<FindList>? = null
}
