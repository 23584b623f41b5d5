/*
 * Account number, name and role of one account, each nullable.
 */
package com.prinonix.merchant.api.body

class ChatGroupTransferAccountResultBody {
    var accountNo: String? = null
    var accountName: String? = null
    var accountRole: String? = null
}
