package com.prinonix.merchant.network

import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.ApiException
import io.reactivex.ObservableTransformer

object Transformers {

    /**
     * For requests merged into one stream of different replies: each reply must have code 200,
     * else the stream fails with ApiException as ResponseTransformer does.
     */
    fun mergedResultTransformer(): ObservableTransformer<Any, Any> = ObservableTransformer { upstream ->
        upstream.map {
            // Items that are not BaseBean pass through unchanged.
            if (it is BaseBean<*> && it.code != 200) {
                // msg is used first. errorStr is used when msg is null or empty, and an empty
                // string when both are missing.
                throw ApiException(it.code, if (it.msg.isNullOrEmpty()) it.errorStr ?: "" else it.msg)
            }
            // A reply with code 200 is passed on as is.
            it
        }
    }
}
