package com.prinonix.merchant.api.body

/** A goods item to add (empty goodsId) or update. */
class GoodBody(
    var goodsId: String = "",
    var goodsName: String = "",
    var goodsType: String = "",
    var goodsDescribe: String = "",
    var headGoodsPicture: List<String> = ArrayList(),
    var detailGoodsPicture: List<String> = ArrayList(),
    var goodsProperties: List<TgoodsProperty> = ArrayList(),
    var deliverTimeType: String = "",
    var sevenDay: String = "",
    var payForFake: String = "",
    var fareMouldId: String? = null,
    var uniqueFeatureId: String = "",
    var issue: String = "",
    var shopId: String = "",
    var shopName: String = ""
)
