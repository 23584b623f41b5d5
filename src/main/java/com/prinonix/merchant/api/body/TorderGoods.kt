/*
 * Serializable order goods line holding the goods, its specification, price, quantity and status
 * strings, with a selection flag.
 */
package com.prinonix.merchant.api.body

import java.io.Serializable

class TorderGoods : Serializable {
    var id: String = ""
    var orderId: String? = null
    var goodsId: String? = null
    var goodsName: String? = null
    var picUrl: String? = null
    var goodsProperties: String = ""
    var tgoodsProperty: TgoodsProperty? = null
    var price: String = ""
    var amount: Int = 0
    var orderGoodsStatus: String = ""
    var hasReturn: String? = null
    var commentProgress: String? = null
    @JvmField
    var checked: Boolean = false

    fun setChecked(checked: Boolean) {
        this.checked = checked
    }
}
