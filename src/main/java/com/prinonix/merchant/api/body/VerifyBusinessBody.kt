package com.prinonix.merchant.api.body

/** The enterprise's corporate bank account. */
class VerifyBusinessBody(
    var shopsId: String? = null,
    var legalPhone: String? = null,
    var accountNo: String? = null,
    var parentBankName: String? = null,
    var parentBankCode: String? = null,
    var bankName: String? = null,
    var unionBank: String? = null
)
