/*
 * Callback reporting whether an operation succeeded, with a message.
 */
package com.prinonix.merchant.base

interface ResultCallback {
    fun onResult(isSucess: Boolean, msg: String)
}
