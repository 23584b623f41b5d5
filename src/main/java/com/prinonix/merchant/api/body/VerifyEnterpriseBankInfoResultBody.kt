package com.prinonix.merchant.api.body

import java.io.Serializable

/** What an enterprise submitted before: its licence and its corporate bank account. */
class VerifyEnterpriseBankInfoResultBody : Serializable {
    /**
     * Every part starts null; a part missing from the reply stays null.
     */
    var authType: String? = null
    /**
     * The licence part; shopsBank below holds the corporate account.
     */
    var shopsMaterial: VerifyEnterpriseBody? = null
    var shopsBank: BankCard? = null
}
