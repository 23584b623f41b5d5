package com.prinonix.merchant.api.body

/**
 * personModelList starts as an empty list, never null, so callers can iterate without a check.
 */
class VerifyShopWrapper(
    var shopsModel: ShopsModel? = null,
    var personModelList: List<PersonModel> = ArrayList(),
    /** "0" when the legal person is also the manager, "1" otherwise. */
    var consistent: String? = null
)
