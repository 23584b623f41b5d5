/*
 * Serializable tracking result: shipper and logistic codes, a state string, and lists of pictures
 * and traces that start empty.
 */
package com.prinonix.merchant.api.body

import java.io.Serializable

class LogisticsDetail : Serializable {
    var orderId: String? = null
    var shipperCode: String? = null
    var logisticCode: String? = null
    var state: String = ""
    var goodsPictures: List<String> = ArrayList()
    var traces: List<LogisticsTrace> = ArrayList()
}
