/*
 * Shop profile: ids, status fields, bond, QR code, portrait, permissions and business contact
 * details, all as nullable strings.
 */
package com.prinonix.merchant.api.body

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName

class UserCenter {
    var shopsId: String? = null
    var shopsName: String? = null
    var shopsType: String? = null
    var shopsStatus: String? = null
    var setinStatus: String? = null
    var shopsBond: String? = null
    var shopsQrcode: String? = null
    var shopsPortrait: String? = null
    var shopsAppPermission: String? = null
    var busiName: String? = null
    var busiNameZ: String? = null
    var busiPhone: String? = null
    var busiPhoneZ: String? = null
    var busiPartner: String? = null
    var busiDealpwd: String? = null
    /**
     * Kotlin names these accessors isHelppoor() and setHelppoor(), so JSONField keeps fastjson on
     * the key isHelppoor.
     */
    @get:JSONField(name = "isHelppoor") @set:JSONField(name = "isHelppoor")
    var isHelppoor: String? = null
    /**
     * Gson maps this field through SerializedName and fastjson through JSONField, both to
     * isIdentityAuth, while the Kotlin name is identityAuth.
     */
    @SerializedName("isIdentityAuth")
    @get:JSONField(name = "isIdentityAuth") @set:JSONField(name = "isIdentityAuth")
    var identityAuth: String? = null

    /**
     * Gives callers an isIdentityAuth() method that returns the same string as the identityAuth
     * getter.
     */
    fun isIdentityAuth(): String? = identityAuth
}
