package com.prinonix.merchant.api.body

/**
 * Refusal body: return and goods ids, reason text, a picture string and shop id.
 */
class RefuseReturnBody(
    var returnId: String? = null,
    var orderGoodsId: String? = null,
    var refuseReason: String = "",
    var refusePicture: String = "",
    var shopId: String? = null
)
