package com.prinonix.merchant.model

/** A region of the address picker data (assets address.json): n name, c code, ch its sub-regions. */
class AddressPickerDataBean {
    var n: String = ""
    var c: String = ""
    var ch: List<AddressPickerDataBean>? = null

    /**
     * The picker shows a region by its name n, not its code.
     */
    fun getPickerViewText(): String = n
}
