/*
 * Request body of four string ids, each defaulting to an empty string.
 */
package com.prinonix.merchant.api.body

class AgreeReturnBody(
    var returnId: String = "",
    var orderGoodsId: String = "",
    var addressId: String = "",
    var shopId: String = ""
)
