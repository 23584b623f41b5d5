package com.prinonix.merchant.api.body

/**
 * Body with groupId and joinId strings, empty by default.
 */
class TransChatV2Body(var groupId: String = "", var joinId: String = "")
