/*
 * One negotiation entry: who posted it, their portrait, the time, the detail text and pictures.
 */
package com.prinonix.merchant.api.body

class NegotiationHistoryResultBody {
    var createPerson: String? = null
    var headPortrait: String? = null
    var createTime: String? = null
    var detail: String? = null
    /** Picture urls, comma separated. */
    var returnPic: String? = null
}
