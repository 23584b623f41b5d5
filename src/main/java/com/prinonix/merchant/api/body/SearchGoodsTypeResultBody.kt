package com.prinonix.merchant.api.body

/** A matching goods type with its ancestors; the levels below the match are absent. */
class SearchGoodsTypeResultBody {
    /**
     * Read from goodsType1 downwards; the first null level marks where the match ends.
     */
    var goodsType1: GoodTypeResultBody? = null
    var goodsType2: GoodTypeResultBody? = null
    var goodsType3: GoodTypeResultBody? = null
    var goodsType4: GoodTypeResultBody? = null
}
