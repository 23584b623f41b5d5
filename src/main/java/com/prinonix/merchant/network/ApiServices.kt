package com.prinonix.merchant.network

import com.prinonix.merchant.AppConstant

/**
 * 网络请求类
 */
class ApiServices {

    /**
     * Both services are built on every construction of ApiServices, and callers create a new
     * instance per request; this one targets the configured merchant base URL.
     */
    var merchantService = Apis.apis.create(AppConstant.baseUrl, MerchantApi::class.java)
    /**
     * Uses the same MerchantApi interface for the bank-card lookup (validateCardInfo), which is
     * served from the app's configured base URL too.
     */
    var alipayService = Apis.apis.create(AppConstant.baseUrl, MerchantApi::class.java)
}
