package com.prinonix.merchant.api.body

/**
 * Bank card binding body. shopsId, bankCard, beingUsed, name and reserMobile default to empty,
 * bankType defaults to 0, and the remaining fields start null.
 */
class ShopsBank(
    var shopsId: String = "",
    var bankCard: String = "",
    var bankCode: String? = null,
    var bankName: String? = null,
    var beingUsed: String = "",
    var certiCode: String? = null,
    var name: String = "",
    var reserMobile: String = "",
    var tranceNum: String? = null,
    var verificationCode: String? = null,
    var bankBranchName: String? = null,
    var unionBank: String? = null,
    var bankType: Int = 0,
    var id: String? = null
)
