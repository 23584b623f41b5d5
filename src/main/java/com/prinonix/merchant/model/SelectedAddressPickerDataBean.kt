/*
 * Holds the province, city and area picked in the address picker, each as code and text.
 */
package com.prinonix.merchant.model

class SelectedAddressPickerDataBean {
    var provinceCode: String? = null
    var provinceText: String? = null
    var cityCode: String? = null
    var cityText: String? = null
    var areaCode: String? = null
    var areaText: String? = null
}
