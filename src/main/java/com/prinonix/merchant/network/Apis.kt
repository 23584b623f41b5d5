package com.prinonix.merchant.network

import com.prinonix.merchant.AppConstant
import com.raldaro.datalib.network.LoggingInterceptor
import com.raldaro.toolslib.PrefsUtil
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * Makes the Retrofit services, one Retrofit per base URL, all on one OkHttp client.
 */
class Apis private constructor() {

    /**
     * One client is shared by every service. TokenInterceptor is added before LoggingInterceptor,
     * so the logged request already carries the token.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(TokenInterceptor())
        .addInterceptor(LoggingInterceptor())
        .build()

    private val services = HashMap<String, Any>()

    /**
     * Services are cached under base URL plus interface name, so one interface at two hosts gets
     * two instances. Synchronized so concurrent callers don't build one twice.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> create(baseUrl: String, service: Class<T>): T =
        services.getOrPut(baseUrl + " " + service.name) {
            // Each service gets its own Retrofit, built on the shared client.
            RetrofitHelper.build(baseUrl, client).create(service) as Any
        } as T

    /**
     * Sends the token stored at login (USER_INFO user_token) as the "token" query parameter of
     * each request to the merchant backend; other hosts never get it.
     */
    private class TokenInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val url = request.url()
            val token = PrefsUtil.getInstance("USER_INFO").getString("user_token")
            // The request goes out unchanged when no token is stored, when it already has its own
            // token parameter, or when its host isn't the merchant backend's.
            if (token.isEmpty() || url.queryParameter("token") != null ||
                url.host() != HttpUrl.parse(AppConstant.baseUrl)?.host()) {
                return chain.proceed(request)
            }
            return chain.proceed(request.newBuilder()
                .url(url.newBuilder().addQueryParameter("token", token).build())
                .build())
        }
    }

    companion object {
        /**
         * The lazy initializer is synchronized, so only one Apis and one client exist.
         */
        val apis by lazy { Apis() }
    }
}
