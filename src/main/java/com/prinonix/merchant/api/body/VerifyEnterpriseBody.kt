/*
 * Serializable holder for an enterprise's licence details; every field is a nullable string that
 * starts as null and is never checked here.
 */
package com.prinonix.merchant.api.body

import java.io.Serializable

/** The enterprise's business licence; authType "0" social credit code, "1" licence number. */
class VerifyEnterpriseBody : Serializable {
    var shopsId: String? = null
    var authType: String? = null
    var companyName: String? = null
    var companyType: String? = null
    var companyAddr: String? = null
    var socialCreditCode: String? = null
    var businessLicenseNo: String? = null
    var businessLicenseUrl: String? = null
    var businessRange: String? = null
    /**
     * Dates and capital are kept as plain text, and nothing here parses them.
     */
    var businessStartime: String? = null
    var businessEndtime: String? = null
    var establishTime: String? = null
    var legalperName: String? = null
    var regisCapital: String? = null
}
