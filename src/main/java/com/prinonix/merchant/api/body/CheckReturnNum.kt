/*
 * Two nullable counts, progressNum and allNum, both null until set.
 */
package com.prinonix.merchant.api.body

class CheckReturnNum {
    var progressNum: Int? = null
    var allNum: Int? = null
}
