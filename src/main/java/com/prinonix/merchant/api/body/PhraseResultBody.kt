/*
 * One saved phrase: a nullable id and its chatContent.
 */
package com.prinonix.merchant.api.body

class PhraseResultBody {
    var id: String? = null
    var chatContent: String? = null
}
