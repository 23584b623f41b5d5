package com.prinonix.merchant.api.body

/** A supported bank, from the app's bank list asset. */
class BankInfo {
    /**
     * All fields are nullable; any entry may lack any of them.
     */
    var bankName: String? = null
    var bankAliCode: String? = null
    var bankIconCode: String? = null
    var bankMainColor: String? = null
}
