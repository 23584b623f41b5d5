/*
 * Account number, busiName and shop portrait, each a nullable string.
 */
package com.prinonix.merchant.api.body

class ChatGroupUserInfoResultBody {
    var accountNo: String? = null
    var busiName: String? = null
    var shopsPortrait: String? = null
}
