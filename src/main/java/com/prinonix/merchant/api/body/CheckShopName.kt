/*
 * Request body with a single shopsName string that defaults to empty.
 */
package com.prinonix.merchant.api.body

class CheckShopName(var shopsName: String = "")
