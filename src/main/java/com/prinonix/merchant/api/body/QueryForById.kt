/*
 * One article: id, name, content, and create and update times.
 */
package com.prinonix.merchant.api.body

class QueryForById {
    var forId: String? = null
    var forName: String? = null
    var forContent: String? = null
    var createTime: String? = null
    var updateTime: String? = null
}
