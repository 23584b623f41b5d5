package com.prinonix.merchant.api.body

/**
 * Paging body with page and limit strings, empty by default.
 */
class SystemMsgPageBody(var page: String = "", var limit: String = "")
