/*
 * Goods detail: a nested GoodsBean plus picture lists and properties, each of which starts
 * non-null and empty.
 */
package com.prinonix.merchant.api.body

class GoodsDetailResultBody {
    var goods: GoodsBean = GoodsBean()
    var typeName: String? = null
    var fareMouldName: String? = null
    var headGoodsPicture: List<String> = ArrayList()
    var detailGoodsPicture: List<String> = ArrayList()
    var goodsProperties: List<TgoodsProperty> = ArrayList()
}
