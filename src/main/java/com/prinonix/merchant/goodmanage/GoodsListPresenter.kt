/*
 * Runs the merchant goods API calls for the goods-list view and reports each outcome back to it.
 * Each call is built on a new ApiServices and unwrapped by ResponseTransformer. It is subscribed
 * on the io scheduler and delivered on the Android main thread. The list is paged with 100 items
 * per page: load restarts at page 1 and loadMore steps forward. The hasNextPage flag from each
 * response decides whether loadMore requests anything. Connection, unknown-host and timeout errors
 * go to onNoNetwork, with 0 for load and 1 for loadMore, instead of the normal failure callback.
 */
package com.prinonix.merchant.goodmanage

import android.annotation.SuppressLint
import com.alibaba.fastjson.JSONObject
import com.prinonix.merchant.api.body.GoodListBody
import com.prinonix.merchant.api.body.GoodsListResultBody
import com.prinonix.merchant.network.ApiServices
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

@SuppressLint("CheckResult")
class GoodsListPresenter(val v: GoodsListContract.V) : GoodsListContract.P {
    /**
     * Sum of the list sizes of every page received through load and loadMore.
     */
    var mTotal = 0
    var page = 1
    /**
     * Taken from each page's answer; loadMore returns at once when the last page said no more.
     */
    var hasNextPage=false
    /**
     * Sent to the server as the string "100" on every list request.
     */
    val limit = 100

    override fun checkGoodsStatus(goodsId: String) {
        ApiServices().merchantService.checkGoodsStatus(goodsId)
                .compose(ResponseTransformer())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<JSONObject>>() {
                    override fun onNext(response: BaseBean<JSONObject>) {
                        // A response with no data is reported as an existing unpaid order, which
                        // blocks editing.
                        if (response.getData() == null) {
                            v.checkGoodsStatusFinish(true, goodsId, null)
                            return
                        }
                        // The modifyTag value is passed on as isExist; if the key is absent the
                        // result is true.
                        val modifyTag = response.getData()?.getBoolean("modifyTag")
                        v.checkGoodsStatusFinish(modifyTag ?: true, goodsId, null)
                    }

                    override fun onError(e: Throwable) {
                        // Errors also report true, together with the throwable, so the view only
                        // hides its loading dialog.
                        v.checkGoodsStatusFinish(true, goodsId, e)
                        super.onError(e)
                    }
                })
    }

    override fun delete(goodsId: String, position: Int) {
        ApiServices().merchantService.deleteGoods(goodsId)
                .compose(ResponseTransformer())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<Any>>() {
                    override fun onNext(response: BaseBean<Any>) {
                        v.deleteFinish(true, position, null)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        v.deleteFinish(false, position, e)
                    }
                })
    }

    override fun load(issue: String, status: String) {
        val body = GoodListBody()
        body.issue = issue
        body.checkGoodsStatus = status
        body.limit = limit.toString()
        // Each load starts over from page 1, and hasNextPage is replaced when its response
        // arrives.
        page = 1
        body.page = page.toString()
        ApiServices().merchantService.getGoodsList(body)
                .compose(ResponseTransformer())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<GoodsListResultBody>>() {
                    override fun onNext(response: BaseBean<GoodsListResultBody>) {
                        if (response.data!!.list != null) {
                            mTotal += (response.data!!.list.size)
                        }
                        // Comparing with true turns a null flag into false, which stops further
                        // loadMore requests.
                        hasNextPage = response.data!!.hasNextPage == true
                        v.loadFinish(true, null, response.data!!.list)
                    }

                    override fun onError(e: Throwable) {
                        // These three exception types are treated as no network, and
                        // BaseObserver's own onError is not called for them.
                        if (e is ConnectException || e is UnknownHostException || e is TimeoutException) {
                            v.onNoNetwork(0)
                        } else {
                            super.onError(e)
                            v.loadFinish(false, e, null)
                        }
                    }
                })
    }

    override fun loadMore(issue: String, status: String) {
        // When there are no more pages, success is reported with a null list and no request is
        // made.
        if (!hasNextPage) {
            v.loadMoreFinish(true, null, null)
            return
        }
        // The page moves forward before the request, for example from 1 to 2, and is rolled back
        // on error.
        page++
        val body = GoodListBody()
        body.issue = issue
        body.checkGoodsStatus = status
        body.limit = limit.toString()
        body.page = page.toString()
        ApiServices().merchantService.getGoodsList(body)
                .compose(ResponseTransformer())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<GoodsListResultBody>>() {
                    override fun onNext(response: BaseBean<GoodsListResultBody>) {
                        if (response.data!!.list != null) {
                            mTotal += (response.data!!.list.size)
                        }
                        hasNextPage = response.data!!.hasNextPage == true
                        v.loadMoreFinish(true, null, response.data!!.list)
                    }

                    override fun onError(e: Throwable) {
                        // Undoing the increment makes a retry ask for the same page: for example,
                        // a failed page 2 sets page back to 1, so the next loadMore requests 2
                        // again.
                        page--
                        if (e is ConnectException || e is UnknownHostException || e is TimeoutException) {
                            v.onNoNetwork(1)
                        } else {
                            super.onError(e)
                            v.loadMoreFinish(false, e, null)
                        }
                    }
                })
    }

    override fun upOrDown(goodsId: String, upOrDown: Int) {
        // The upOrDown code is forwarded unchanged, and success reports no data beyond the flag.
        ApiServices().merchantService.goodsUpOrDown(goodsId, upOrDown)
            .compose(ResponseTransformer())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<Any>>() {
                    override fun onNext(response: BaseBean<Any>) {
                        v.upOrDownFinish(true, null)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        v.upOrDownFinish(false, e)
                    }
                })
    }
}
