package com.prinonix.merchant.api.body

/** The WeChat pay order the server signs. */
class WxPay {
    var appid: String? = null
    var partnerid: String? = null
    var prepayid: String? = null
    var noncestr: String? = null
    var timestamp: Long = 0
    /**
     * package is a Kotlin keyword, hence the backticks; the property name stays package.
     */
    var `package`: String? = null
    var sign: String? = null
}
