/*
 * Two Rx transformers for request chains: one turns a non-200 envelope into an ApiException error,
 * the other only moves the work between threads.
 */
package com.raldaro.datalib.network

import com.raldaro.datalib.bean.BaseBean
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * describe：code 为 200 的返回原样传下去；其它 code 变成 ApiException(code, msg)，由 BaseObserver 转成事件。
 * msg 为空时用 errorStr。
 */
class ResponseTransformer<T : BaseBean<*>> : ObservableTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> = upstream.map { bean ->
        if (bean.code != SUCCESS_CODE) {
            // Throwing inside map becomes onError downstream. For example, code 401 with an empty
            // msg and errorStr "token expired" gives ApiException(401, "token expired").
            throw ApiException(bean.code, if (bean.msg.isNullOrEmpty()) bean.errorStr ?: "" else bean.msg)
        }
        bean
    }

    companion object {
        const val SUCCESS_CODE = 200
    }
}

/**
 * describe：只切线程：在 io 线程请求，在主线程回调，不检查 code
 */
class SchedulerTransformer<T> : ObservableTransformer<T, T> {

    /**
     * subscribeOn puts the upstream request on the io pool, and observeOn moves only what follows
     * it, so the subscriber's callbacks run on the main thread.
     */
    override fun apply(upstream: Observable<T>): ObservableSource<T> =
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
