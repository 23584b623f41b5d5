/*
 * Request body with a single busiPhone string, empty by default.
 */
package com.prinonix.merchant.api.body

class CheckPhone(var busiPhone: String = "")
