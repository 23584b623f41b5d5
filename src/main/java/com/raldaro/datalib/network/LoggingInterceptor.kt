/*
 * An OkHttp interceptor that logs each outgoing request's URL and body before passing it down the
 * chain. It then logs the response's URL and decoded body. The response body is read from a clone
 * of its buffered source, so the bytes are still there for whoever consumes the response next.
 */
package com.raldaro.datalib.network

import com.orhanobut.logger.Logger

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import okio.Buffer

import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException

/**
 * Logs the url and body of each request and of its response.
 */
class LoggingInterceptor : Interceptor {
    private val charset: Charset = Charset.forName("UTF-8")

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Logger.d(String.format("Sending request==> %s on %s", request.url(), bodyToString(request)))
        val response: Response
        response = try {
            chain.proceed(request)
        } catch (exception: Exception) {
            throw exception
        }
        val responseBody = response.body()
        // This throws a NullPointerException if the response has no body.
        val source = responseBody!!.source()
        // Asking for Long.MAX_VALUE bytes buffers the whole body in memory, so the clone below
        // sees all of it.
        source.request(Long.MAX_VALUE)
        val buffer = source.buffer()
        var charsetTemp = charset
        val contentType = responseBody.contentType()
        if (contentType != null) {
            try {
                // The charset comes from Content-Type and falls back to UTF-8. If the charset is
                // unsupported, response logging is skipped and the response is returned as is.
                charsetTemp = contentType.charset(charset) ?: charset
            } catch (e: UnsupportedCharsetException) {
                return response
            }
        }
        // Reading the clone leaves the original buffer unread. Reading the buffer itself would
        // consume the body the caller expects.
        val responseBodyString = buffer.clone().readString(charsetTemp)
        Logger.d(String.format("Received response==> for %s in %s", response.request().url(), responseBodyString))
        return response
    }

    /**
     * Writes the request body into a new Buffer and decodes it as UTF-8. It returns an empty
     * string when there is no body or when writing throws an IOException.
     */
    private fun bodyToString(request: Request): String {
        try {
            val copy = request.newBuilder().build()
            if (copy.body() == null) return ""
            val buffer = Buffer()
            copy.body()!!.writeTo(buffer)
            return buffer.readUtf8()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ""
    }
}
