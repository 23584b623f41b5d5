package com.prinonix.merchant.api.body

import java.io.Serializable

/**
 * Serializable bank branch entry: unionBankId, unionBankCode and unionBankName.
 */
class SearchBanksResultBody : Serializable {
    var unionBankId: String? = null
    var unionBankCode: String? = null
    var unionBankName: String? = null
}
