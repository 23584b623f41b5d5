/*
 * One selectable reason: a nullable id and reason text that defaults to empty.
 */
package com.prinonix.merchant.api.body

class CLoseOrderReasonResultBody {
    var id: String? = null
    var reasonContent: String = ""
}
