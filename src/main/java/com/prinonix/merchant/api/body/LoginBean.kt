/*
 * Login reply: token, ryToken, account number, portrait and shopsAppPermission, all nullable.
 */
package com.prinonix.merchant.api.body

class LoginBean {
    var token: String? = null
    var ryToken: String? = null
    var accountNo: String? = null
    var shopsPortrait: String? = null
    var shopsAppPermission: String? = null
}
