/*
 * One goods type node: id, parent id, level, type name and symbol.
 */
package com.prinonix.merchant.api.body

class GoodTypeResultBody {
    var id: String = ""
    var parentId: String? = null
    var level: String = ""
    var typeName: String = ""
    var symbol: String? = null
}
