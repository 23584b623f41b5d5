package com.prinonix.merchant.api.body

/**
 * Shop id and token, both nullable strings.
 */
class RegisterResult {
    var shopsId: String? = null
    var token: String? = null
}
