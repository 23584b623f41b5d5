/*
 * Member id, nickname and portrait, all nullable strings.
 */
package com.prinonix.merchant.api.body

class IMUserInfoResultBody {
    var memberId: String? = null
    var memNickname: String? = null
    var memPortrait: String? = null
}
