/*
 * A page of goods rows with total, size and a next-page flag.
 */
package com.prinonix.merchant.api.body

class GoodsListResultBody {
    var total: Int = 0
    var size: Int? = null
    var hasNextPage: Boolean? = null
    var list: MutableList<GoodsListBean> = ArrayList()
}
