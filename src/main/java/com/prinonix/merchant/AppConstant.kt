package com.prinonix.merchant

import com.raldaro.toolslib.PrefsUtil

object AppConstant {

    private const val PRODUCTION_URL = "https://merchant.example/"

    /**
     * The merchant backend: the host picked in the test tool (CONFIG_INFO config_url_baseurl,
     * stored as "<base url>,<app key>"), else the production host.
     */
    val baseUrl: String
        get() {
            // Read on every access, so a host picked in the test tool takes effect at once. Only
            // the text before the first comma is the host; with no comma the whole value is used.
            val url = PrefsUtil.getInstance("CONFIG_INFO").getString("config_url_baseurl").substringBefore(",").trim()
            return when {
                url.isEmpty() -> PRODUCTION_URL
                // Every path below is appended with no leading slash, so the base must end in one:
                // "host" becomes "host/".
                url.endsWith("/") -> url
                else -> "$url/"
            }
        }

    /** The goods page, with one %s for the goods id. */
    val goodsDetailUrl: String
        get() = baseUrl + "h5/goods/detail?goodsId=%s"

    /** The article page of the find tab; the article id is appended. */
    fun getNewsDetailUrl() = baseUrl + "h5/find/detail?forId="

    object AppConfig {
        /** The page FindDetailActivity shows; it appends the article id. */
        val goodsDetailUrl: String
            get() = getNewsDetailUrl()
    }

    object UrlConstant {
        val cooperationContractUrl: String
            get() = baseUrl + "h5/agreement/cooperation.html"
        val managementRulesUrl: String
            get() = baseUrl + "h5/agreement/management-rules.html"
        val merchantEntryAgreementUrl: String
            get() = baseUrl + "h5/agreement/merchant-entry.html"

        fun getDepositLicenseUrl() = baseUrl + "h5/agreement/deposit.html"
    }
}
