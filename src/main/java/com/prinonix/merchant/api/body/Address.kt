/*
 * Serializable holder of a postal address: recipient, phone, postcode, and code/text pairs for
 * country, province, city and area, plus ids and status flags. Every property is a nullable String
 * defaulting to null, so an instance can be built with no arguments.
 */
package com.prinonix.merchant.api.body

import java.io.Serializable

class Address(
    var addrDetail: String? = null,
    var addrType: String? = null,
    var addressee: String? = null,
    var addresseePhone: String? = null,
    var areaCode: String? = null,
    var areaText: String? = null,
    var auditStatus: String? = null,
    var buyerId: String? = null,
    var cityCode: String? = null,
    var cityText: String? = null,
    var countryCode: String? = null,
    var countryText: String? = null,
    var createTime: String? = null,
    var districtText: String? = null,
    var id: String? = null,
    var isDefault: String? = null,
    var memberId: String? = null,
    var postCode: String? = null,
    var provinceCode: String? = null,
    var provinceText: String? = null
) : Serializable
