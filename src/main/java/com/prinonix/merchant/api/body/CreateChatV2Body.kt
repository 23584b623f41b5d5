/*
 * Four nullable strings: joinId, memberId, shopsId and shopsName.
 */
package com.prinonix.merchant.api.body

class CreateChatV2Body(
    var joinId: String? = null,
    var memberId: String? = null,
    var shopsId: String? = null,
    var shopsName: String? = null
)
