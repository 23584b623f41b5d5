/*
 * Serializable result that pairs a shop with its persons; the list starts empty.
 */
package com.prinonix.merchant.api.body

import java.io.Serializable

class VerifyShopsPersonInfoResultBody : Serializable {
    var shops: ShopsModel? = null
    var shopsPersons: List<PersonModel> = ArrayList()
}
