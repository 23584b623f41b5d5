package com.prinonix.merchant.api.body

/** The shop's fund account. */
class QueryAccountDetail {
    var accAmountFree: Double? = null
    var accAmountUnFree: Double? = null
    /**
     * beDepositBond defaults to 0.0; the other amounts stay null, not zero, when absent.
     */
    var haveBond: Double? = null
    var beDepositBond: Double = 0.0
    /** 0 no bank card bound, 1 bound. */
    var bindCardTag: Int? = null
    /** 0 withdrawal contract not signed, 1 signed. */
    var signedContractTag: Int? = null
}
