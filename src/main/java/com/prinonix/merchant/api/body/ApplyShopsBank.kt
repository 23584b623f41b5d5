/*
 * Holds a bank name and a tranceNum, both null until set.
 */
package com.prinonix.merchant.api.body

class ApplyShopsBank {
    var bankName: String? = null
    var tranceNum: String? = null
}
