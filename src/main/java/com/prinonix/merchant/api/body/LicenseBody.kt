package com.prinonix.merchant.api.body

/** A business licence as read by the recognition service, each field with its recognised words. */
class LicenseBody {
    /**
     * Each field and its words may be null, so reading one value takes two null checks.
     */
    var companyName: Word? = null
    var companyType: Word? = null
    var companyAddress: Word? = null
    var companyCode: Word? = null
    var companyCardCode: Word? = null
    var companyLegalPerson: Word? = null
    var companyMoney: Word? = null
    var companyRange: Word? = null
    var companyStartDate: Word? = null

    class Word {
        var words: String? = null
    }
}
