/*
 * Request body with a single busiName string, empty by default.
 */
package com.prinonix.merchant.api.body

class CheckName(var busiName: String = "")
