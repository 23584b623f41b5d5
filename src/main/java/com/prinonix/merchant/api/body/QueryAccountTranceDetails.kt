package com.prinonix.merchant.api.body

/** One entry of the fund history; tranceType 1 is income. */
class QueryAccountTranceDetails {
    var tranceName: String? = null
    /**
     * Defaults to 0, so an entry without a type does not count as income.
     */
    var tranceType: Int = 0
    var tanceAmount: String? = null
    var integralNumber: String? = null
    var orderNo: String? = null
    var createTime: String? = null
}
