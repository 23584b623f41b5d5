package com.prinonix.merchant.api.body

/**
 * Entry with a non-null id that defaults to empty and a nullable charaName.
 */
class FeatureListResultBody {
    var id: String = ""
    var charaName: String? = null
}
