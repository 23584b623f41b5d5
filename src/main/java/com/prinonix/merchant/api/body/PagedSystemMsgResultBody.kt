/*
 * A page of system messages: total, next-page flag and a non-null list.
 */
package com.prinonix.merchant.api.body

class PagedSystemMsgResultBody {
    var total: Int = 0
    var hasNextPage: Boolean? = null
    var list: MutableList<SystemMsgResultBody> = ArrayList()
}
