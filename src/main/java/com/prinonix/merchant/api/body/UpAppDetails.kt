package com.prinonix.merchant.api.body

/**
 * Version, content text, download url and forceUpdate, each a nullable string.
 */
class UpAppDetails {
    var appVersion: String? = null
    var content: String? = null
    var downloadUrl: String? = null
    var forceUpdate: String? = null
}
