package com.prinonix.merchant.api.body

import java.io.Serializable

/** A bank card of the shop; bankType 1 is a corporate account. */
class BankCard : Serializable {
    var id: String? = null
    var shopsId: String? = null
    /**
     * bankCard and singleQuota are non-null and stay empty when absent, unlike the other text
     * fields.
     */
    var bankCard: String = ""
    var bankCode: String? = null
    var bankName: String? = null
    var bankBranchName: String? = null
    var unionBank: String? = null
    var certiCode: String? = null
    var reserMobile: String? = null
    /**
     * Defaults to 0, so a reply without it reads as not corporate.
     */
    var bankType: Int = 0
    var beingUsed: String? = null
    var dealFlag: Boolean? = null
    var singleQuota: String = ""
    /** Set by the app from its bank list. */
    var bankColor: String? = null
    var drawableId: Int = 0
}
