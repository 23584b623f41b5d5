package com.prinonix.merchant.api.body

/**
 * Phone, new password and verification code, all empty by default.
 */
class UpdatePwdBody(
    var busiPhone: String = "",
    var newPassword: String = "",
    var verificationcode: String = ""
)
