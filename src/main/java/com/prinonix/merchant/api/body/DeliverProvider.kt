package com.prinonix.merchant.api.body

import java.io.Serializable

/**
 * Serializable logistics entry: a numeric id defaulting to 0, plus a code and a name.
 */
class DeliverProvider : Serializable {
    var id: Int = 0
    var logisCode: String? = null
    var logisName: String? = null
}
