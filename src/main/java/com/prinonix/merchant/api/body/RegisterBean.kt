package com.prinonix.merchant.api.body

/**
 * Registration fields: busiName, password, phone, verification code, shopsType and source, each
 * empty by default.
 */
class RegisterBean(
    var busiName: String = "",
    var busiPassword: String = "",
    var busiPhone: String = "",
    var verificationCode: String = "",
    var shopsType: String = "",
    var source: String = ""
)
