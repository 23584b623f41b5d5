package com.prinonix.merchant.api.body

/**
 * Opinion text with the shop id and name, each empty by default.
 */
class SubmitOpinionBody(var content: String = "", var shopsId: String = "", var shopsName: String = "")
