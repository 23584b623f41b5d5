/*
 * Loads a paged list of goods from the merchant service and hands each page to a view. loadData
 * builds a request with a fixed status filter and a page size of COUNT, runs it on an IO thread
 * and delivers the result on the main thread. There onNext updates the shared paging state
 * (currentPage, hasNextPage, listData) before it calls the view. A refresh resets that state
 * first; a plain load asks for the page after currentPage.
 */
package com.prinonix.merchant.sales

import com.prinonix.merchant.api.body.GoodListBody
import com.prinonix.merchant.api.body.GoodsListBean
import com.prinonix.merchant.api.body.GoodsListResultBody
import com.prinonix.merchant.network.ApiServices
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

class GoodsSelectPresenter(val v: GoodsSelectContract.V) : GoodsSelectContract.P {

    /**
     * Written in the main-thread callback and read through hasNextPage(); volatile keeps the
     * latest write visible to whichever thread reads it.
     */
    @Volatile
    private var hasNextPage = true
    val COUNT = 10
    var currentPage = 1
    var lastIndex = 0
    var listData = mutableListOf<GoodsListBean>()

    override fun hasNextPage(): Boolean = hasNextPage

    override fun loadData(mRefresh: Boolean) {
        if (mRefresh) {
            lastIndex = 0
            currentPage = 1
            hasNextPage = true
            listData.clear()
        }
        // Records where the new page will start in listData, e.g. 20 held items give lastIndex 20,
        // while after a refresh it is 0.
        lastIndex = listData.size
        // With currentPage 2 a plain load asks for page 3; currentPage only advances in onNext, so
        // a failed or empty load asks for the same page next time.
        val page = if (mRefresh) 1 else currentPage + 1
        val body = GoodListBody()
        body.checkGoodsStatus = "2"
        body.issue = ""
        body.limit = COUNT.toString()
        body.page = page.toString()
        ApiServices().merchantService.getGoodsList(body)
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseBean<GoodsListResultBody>>() {
                override fun onNext(bean: BaseBean<GoodsListResultBody>) {
                    if (bean.data == null || bean.data!!.list.isEmpty()) {
                        v.showEmpty()
                    } else {
                        hasNextPage = bean.data!!.hasNextPage == true
                        // A reported size below COUNT, or a missing size counted as 0, ends paging
                        // even when the server said more pages exist.
                        if (bean.data?.size ?: 0 < COUNT) {
                            hasNextPage = false
                        }
                        currentPage = page
                        listData.addAll(bean.data!!.list)
                        v.loadData(page, bean.data!!.list)
                    }
                }

                // Connection, host-lookup and timeout failures show the no-network state; any
                // other error passes a null list for the requested page to the view, then goes to
                // BaseObserver's handling.
                override fun onError(e: Throwable) {
                    if (e is ConnectException || e is UnknownHostException
                        || e is TimeoutException || e is SocketTimeoutException) {
                        v.showNoNetwork()
                    } else {
                        v.loadData(page, null)
                        super.onError(e)
                    }
                }
            })
    }
}
