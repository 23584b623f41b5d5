package com.prinonix.merchant.api.body

/** An article of the find tab. */
class FindList {
    var forId: String? = null
    /**
     * forName is non-null and empty when absent; the other fields may be null.
     */
    var forName: String = ""
    var forPic: String? = null
    var createTime: String? = null
}
