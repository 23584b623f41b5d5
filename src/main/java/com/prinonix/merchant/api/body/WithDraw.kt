/*
 * Withdrawal request body; every field has a non-null default, and the amount is text.
 */
package com.prinonix.merchant.api.body

class WithDraw(
    var money: String = "",
    var bankCard: String = "",
    var shopsId: String = "",
    var password: String = "",
    var bankType: Int = 0
)
