package com.prinonix.merchant.api.body

/** The signing result the contract page hands back; an empty result means signed. */
class Agreement {
    @JvmField
    var signedValue: SignedValue? = null

    /**
     * Does not return null: a missing signedValue yields a fresh one whose result is null.
     */
    fun getSignedValue(): SignedValue = signedValue ?: SignedValue()

    class SignedValue {
        @JvmField
        var result: String? = null

        fun getResult(): String? = result
    }
}
