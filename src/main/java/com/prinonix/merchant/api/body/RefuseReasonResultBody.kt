/*
 * One reason entry: a nullable id and reasonContent defaulting to empty.
 */
package com.prinonix.merchant.api.body

class RefuseReasonResultBody {
    var id: String? = null
    var reasonContent: String = ""
}
