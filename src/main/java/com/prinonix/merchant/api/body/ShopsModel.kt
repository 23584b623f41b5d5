/*
 * Serializable shop details: shopsId and facePic default to empty strings and faceBack to 0.0,
 * while the other fields start null.
 */
package com.prinonix.merchant.api.body

import java.io.Serializable

/** The shop part of a shop verification. */
class ShopsModel : Serializable {
    var shopsId: String = ""
    var shopsName: String? = null
    var shopsType: String? = null
    var shopsSellType: String? = null
    var shopsPortrait: String? = null
    var shopsIntroduce: String? = null
    var busiPhone: String? = null
    var facePic: String = ""
    var faceBack: Double = 0.0
    var faceResult: String? = null
}
