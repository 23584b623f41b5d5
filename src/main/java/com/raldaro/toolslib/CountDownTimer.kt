/*
 * Drives second-by-second countdowns from an Rx interval and reports to a CountDownListener on the
 * main thread. start stores the listener and the subscription; cancel disposes that subscription
 * and reports onCancel only if it was not yet disposed, so a second cancel stays silent and a
 * cancel before any start does nothing.
 */
package com.raldaro.toolslib

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 秒级倒计时：start(n) 后每秒在主线程回调 onTick(n, n-1, ... 1)，然后 onComplete；cancel() 停止并回调 onCancel。
 */
class CountDownTimer {

    private var disposable: Disposable? = null
    private var listener: CountDownListener? = null

    interface CountDownListener {
        fun onStart() {}

        fun onTick(time: Int)

        fun onComplete()

        fun onCancel() {}

        /**
         * 交出订阅，调用方可在页面销毁时释放
         */
        fun onSubscribe(disposable: Disposable) {}
    }

    fun start(seconds: Int, listener: CountDownListener) {
        this.listener = listener
        // interval fires first at 0 with no delay. take(seconds) and seconds minus the index give,
        // for start(3), ticks 3, 2 and 1 at 0 s, 1 s and 2 s, then onComplete right after the 1;
        // start(0) completes with no tick.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(seconds.toLong())
                .map { seconds - it.toInt() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Int> {
                    override fun onSubscribe(d: Disposable) {
                        // A second start overwrites this field, so cancel then stops only the
                        // newest countdown.
                        disposable = d
                        listener.onSubscribe(d)
                        listener.onStart()
                    }

                    override fun onNext(t: Int) = listener.onTick(t)

                    override fun onError(e: Throwable) {}

                    override fun onComplete() = listener.onComplete()
                })
    }

    fun cancel() {
        val d = disposable ?: return
        if (!d.isDisposed) {
            d.dispose()
            listener?.onCancel()
        }
    }
}
