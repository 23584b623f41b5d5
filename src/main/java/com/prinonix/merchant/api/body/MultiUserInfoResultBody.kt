/*
 * Account number with shop id, shop name, busiName and portrait, each nullable.
 */
package com.prinonix.merchant.api.body

class MultiUserInfoResultBody {
    var accountNo: String? = null
    var shopsId: String? = null
    var shopsName: String? = null
    var busiName: String? = null
    var shopsPortrait: String? = null
}
