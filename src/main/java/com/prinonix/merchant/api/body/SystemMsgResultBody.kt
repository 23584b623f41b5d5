package com.prinonix.merchant.api.body

/**
 * One system message: id, title, content and create time.
 */
class SystemMsgResultBody {
    var id: String? = null
    var title: String? = null
    var content: String? = null
    var createTime: String? = null
}
