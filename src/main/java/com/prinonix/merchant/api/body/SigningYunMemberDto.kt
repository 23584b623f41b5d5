package com.prinonix.merchant.api.body

/**
 * Member signing body; identityType defaults to 1 and the other fields to empty strings.
 */
class SigningYunMemberDto(
    var shopsId: String = "",
    var bankCard: String = "",
    var certiCode: String = "",
    var identityType: Int = 1,
    var name: String = "",
    var phone: String = ""
)
