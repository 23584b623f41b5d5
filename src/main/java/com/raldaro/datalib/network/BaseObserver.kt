/*
 * Sorts errors from an RxJava stream into categories, posts an event for each category on the
 * default EventBus, and releases the subscription once the stream ends. onSubscribe stores the
 * Disposable, and both onError and onComplete later dispose it if it is not already disposed.
 * Subclasses supply onNext. Parse errors and errors that match no category are also sent to Bugly
 * crash reporting.
 */
package com.raldaro.datalib.network

import com.tencent.bugly.crashreport.CrashReport
import com.raldaro.datalib.bean.ApiExceptionEvent
import com.raldaro.datalib.bean.ServerExceptionEvent

import com.google.gson.JsonSyntaxException
import com.orhanobut.logger.Logger

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import org.greenrobot.eventbus.EventBus

import retrofit2.HttpException

abstract class BaseObserver<T> : Observer<T> {

    /**
     * This is set by onSubscribe. It stays null if onError or onComplete runs before a
     * subscription arrives.
     */
    private var disposable: Disposable? = null

    override fun onError(e: Throwable) {
        var msg = ""
        Logger.d(e)
        when (e) {
            is ApiException -> {
                // Only this branch passes the server's own code and message on, as an
                // ApiExceptionEvent. Every other branch posts a ServerExceptionEvent carrying a
                // fixed text.
                msg = e.errorMsg
                EventBus.getDefault().post(ApiExceptionEvent(e.errorCode, e.errorMsg))
            }
            is ConnectException, is UnknownHostException -> {
                msg = "网络异常，请检查网络或重新加载！"
                EventBus.getDefault().post(ServerExceptionEvent(msg))
            }
            is TimeoutException, is SocketTimeoutException -> {
                msg = "网络超时，请稍后再试！"
                EventBus.getDefault().post(ServerExceptionEvent(msg))
            }
            is JsonSyntaxException -> {
                msg = "数据解析异常！"
                CrashReport.postCatchedException(Exception(e.message))
                EventBus.getDefault().post(ServerExceptionEvent(msg))
            }
            is HttpException -> {
                // Only statuses 400, 401, 403, 404 and 500 get a message. Any other status, such
                // as 502, leaves msg empty, and the event is still posted.
                msg = when (e.code()) {
                    400 -> "请求的地址不存在或者包含不支持的参数!"
                    401 -> "未授权!"
                    403 -> "被禁止访问!"
                    404 -> "请求的资源不存在!"
                    500 -> "内部错误！"
                    else -> ""
                }
                EventBus.getDefault().post(ServerExceptionEvent(msg))
            }
            else -> {
                msg = "服务器异常！"
                EventBus.getDefault().post(ServerExceptionEvent(msg))
                CrashReport.postCatchedException(Exception(e.message))
            }
        }
        Logger.e(e.toString() + "," + msg)
        // The null check and the isDisposed check mean dispose runs only once, and only after
        // onSubscribe has stored a Disposable.
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        }
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onComplete() {
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        }
    }
}
