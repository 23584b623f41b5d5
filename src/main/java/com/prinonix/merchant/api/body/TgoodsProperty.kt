package com.prinonix.merchant.api.body

import java.io.Serializable

/**
 * Serializable specification row with up to two property id, name and value sets, a price string,
 * and a stock count defaulting to 0.
 */
class TgoodsProperty : Serializable {
    var id: String? = null
    var proId1: String = ""
    var proName1: String? = null
    var proValue1: String? = null
    var proId2: String = ""
    var proName2: String? = null
    var proValue2: String? = null
    var price: String? = null
    var stockNum: Int = 0
}
