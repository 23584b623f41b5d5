package com.prinonix.merchant.api.body

/**
 * Body carrying only a shopsId string, empty by default.
 */
class SignContractDto(var shopsId: String = "")
