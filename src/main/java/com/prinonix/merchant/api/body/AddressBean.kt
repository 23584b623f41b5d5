/*
 * Serializable address record tied to a shop, with recipient details and code/text pairs for
 * province, city and area.
 */
package com.prinonix.merchant.api.body

import java.io.Serializable

class AddressBean : Serializable {
    /**
     * Only id is non-null, starting as an empty string; every other field starts null.
     */
    var id: String = ""
    var shopsId: String? = null
    var addrType: String? = null
    var addrTypeFlag: String? = null
    var addrDefault: String? = null
    var addressee: String? = null
    var addresseePhone: String? = null
    var provinceCode: String? = null
    var provinceText: String? = null
    var cityCode: String? = null
    var cityText: String? = null
    var areaCode: String? = null
    var areaText: String? = null
    var districtText: String? = null
}
