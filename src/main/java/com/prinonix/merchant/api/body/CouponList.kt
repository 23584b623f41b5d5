/*
 * Paging request whose page and limit are nullable strings.
 */
package com.prinonix.merchant.api.body

class CouponList(var page: String? = null, var limit: String? = null)
