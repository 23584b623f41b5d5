package com.prinonix.merchant.api.body

/** A goods specification kind (e.g. 单规格). */
class GoodPrepertyBody {
    /**
     * Both fields are nullable; absent keys stay null.
     */
    var id: String? = null
    var name: String? = null
}
