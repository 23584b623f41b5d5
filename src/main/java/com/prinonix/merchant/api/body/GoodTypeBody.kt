/*
 * Query body with parentId and level strings, both empty by default.
 */
package com.prinonix.merchant.api.body

class GoodTypeBody(var parentId: String = "", var level: String = "")
