package com.prinonix.merchant.api.body

/** The card check reply: bank is the bank's code, cardType e.g. DC for a debit card. */
class BankInfoBean {
    var bank: String = ""
    var cardType: String? = null
    var key: String? = null
    var stat: String? = null
    /**
     * Defaults to false, so a reply without it counts as not validated.
     */
    var validated: Boolean = false
}
