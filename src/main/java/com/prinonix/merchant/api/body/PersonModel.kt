package com.prinonix.merchant.api.body

import java.io.Serializable

/** A person of a shop verification; personType 1 the legal person or owner, 2 the manager. */
class PersonModel : Serializable {
    var personType: String = ""
    var name: String? = null
    var certiCode: String? = null
    /**
     * Validity dates and picture urls are non-null strings, empty when absent; the rest may be
     * null.
     */
    var effectiveStartime: String = ""
    var effectiveEndtime: String = ""
    var certiPicUrl: String = ""
    var certiPicUr2: String = ""
    var gender: String? = null
    var address: String? = null
    var birthday: String? = null
    var issueAuthority: String? = null
}
