package com.prinonix.merchant.api.body

/**
 * Phone, shop id, two password fields and a verification code, all empty by default.
 */
class TransactionPwdModel(
    var phone: String = "",
    var entTransactionPwd: String = "",
    var shopsId: String = "",
    var transactionPwd: String = "",
    var verificationcode: String = ""
)
