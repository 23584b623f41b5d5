/*
 * One tracking step: accept time, station and remark, all nullable.
 */
package com.prinonix.merchant.api.body

import java.io.Serializable

class LogisticsTrace : Serializable {
    var acceptTime: String? = null
    var acceptStation: String? = null
    var remark: String? = null
}
