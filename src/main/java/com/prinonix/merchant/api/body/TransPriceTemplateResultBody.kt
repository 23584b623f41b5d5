package com.prinonix.merchant.api.body

/**
 * Template entry: a nullable tempId and tempName.
 */
class TransPriceTemplateResultBody {
    var tempId: String? = null
    var tempName: String? = null
}
