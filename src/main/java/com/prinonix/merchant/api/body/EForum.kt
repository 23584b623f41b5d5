/*
 * Paging body with page, limit and status strings, all empty by default.
 */
package com.prinonix.merchant.api.body

class EForum(var page: String = "", var limit: String = "", var status: String = "")
