package com.prinonix.merchant.api.body

/**
 * One order goods id paired with a goodsPrice, both strings.
 */
class EditOrderGoodsDto(var orderGoodsId: String = "", var goodsPrice: String = "")
