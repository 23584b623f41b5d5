/*
 * Group id with a member's nickname and portrait, all nullable strings.
 */
package com.prinonix.merchant.api.body

class ChatGroupInfoResultBody {
    var groupId: String? = null
    var memNickname: String? = null
    var memPortrait: String? = null
}
