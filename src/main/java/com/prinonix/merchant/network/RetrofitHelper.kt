/*
 * Builds Retrofit instances for Apis, and gives callers the merchant API service made through
 * Apis.
 */
package com.prinonix.merchant.network

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory
import com.prinonix.merchant.AppConstant
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class RetrofitHelper {

    /**
     * Created on first use. Apis caches services per base URL and interface, so every
     * RetrofitHelper gets the same MerchantApi object.
     */
    val merchantService: MerchantApi by lazy { Apis.apis.create(AppConstant.baseUrl, MerchantApi::class.java) }

    companion object {
        /** Bodies go and come as JSON through fastjson; calls return RxJava 2 Observables. */
        fun build(baseUrl: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(Retrofit2ConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
}
