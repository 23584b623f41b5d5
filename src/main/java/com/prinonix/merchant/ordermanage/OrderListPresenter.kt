/*
 * Pages through the seller's orders for the status the view reports, collects every received page
 * in listData and hands each page back to the view. loadData sets or advances currentPage, then
 * fetchOrders resets all state when the page is 1 and sends the request. The request runs on the
 * io scheduler and its result is handled on the Android main thread. hasNextPage starts with the
 * server's flag and is cleared once the collected count reaches the reported total. hasMore
 * exposes that flag so callers can decide whether to load more.
 */
package com.prinonix.merchant.ordermanage

import com.prinonix.merchant.api.body.SearchOrderBySeller
import com.prinonix.merchant.api.body.SearchOrderBySellerResponse
import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList
import com.prinonix.merchant.network.ApiServices
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.concurrent.TimeoutException

class OrderListPresenter(val v: OrderListContract.OrderListView) : OrderListContract.Presenter {

    /**
     * Page size for every request, sent to the service as a string.
     */
    val COUNT = 1000
    var listData:MutableList<SearchOrderBySellerResponseList> = ArrayList()
    /**
     * Page number of the latest request; loadData moves it before each fetch and onError can move
     * it back.
     */
    var currentPage = 1
    var lastIndex = 0

    /**
     * Written in the main-thread callback and read through hasMore, so writes must be visible
     * across threads.
     */
    @Volatile
    private var hasNextPage = true

    override fun hasMore():Boolean{
        return hasNextPage
    }

    /**
     * The lock covers only the counter change and the request dispatch; the response arrives
     * later, outside it.
     */
    @Synchronized
    override fun loadData(refresh: Boolean) {
        if (refresh) {
            currentPage = 1
        } else {
            currentPage++
        }
        fetchOrders(COUNT, currentPage, v.getOrderStatus())
    }

    private fun fetchOrders(count: Int, page: Int, status: String) {

        // The first page starts a fresh list, so earlier pages are dropped before the new request
        // goes out.
        if (page == 1) {
            lastIndex = 0
            currentPage = 1
            hasNextPage = true
            listData.clear()
        }
        lastIndex = listData.size
        ApiServices().merchantService.searchOrderBySeller(SearchOrderBySeller(count.toString(), page.toString(), status))
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<SearchOrderBySellerResponse>>() {
                    override fun onNext(bean: BaseBean<SearchOrderBySellerResponse>) {
                        // An empty first page shows the empty state, while an empty later page
                        // still goes through and is reported to the view.
                        if (bean.data != null && bean.data?.list != null && (page > 1 || bean.data!!.list.isNotEmpty())) {
                            hasNextPage = bean.data?.hasNextPage!!
                            currentPage = page
                            listData.addAll(bean.data?.list!!)
                            // With a total of 1500, page 1 adds 1000 and page 2 adds 500, giving
                            // 1500 >= 1500, so hasNextPage becomes false even if the server's flag
                            // said true.
                            if (listData.size >= bean.data!!.total) {
                                hasNextPage = false
                            }

                            // For status "2" only, each returned order is pre-checked along with
                            // its goods whose status is "2" or "5".
                            if (v.getOrderStatus().equals("2")) {
                                for (item in bean.data!!.list) {
                                    item.setAllChecked(true)
                                    for (it in item.torderGoodsList) {
                                        if (it.orderGoodsStatus.equals("2") || it.orderGoodsStatus.equals("5")) {
                                            it.setChecked(true)
                                        }
                                    }
                                }
                            }

                            // The view gets only this page's items with its page number; the
                            // collected list stays in listData.
                            v.loadDataBack(page, bean.data?.list)
                        } else {
                            v.showEmpty()
                        }
                    }

                    override fun onError(e: Throwable) {
                        // A later page that never arrived puts the counter back on the last
                        // page received, so the next load-more asks for it again.
                        currentPage = maxOf(1, page - 1)
                        // Connection, host and timeout failures show the no-network state; any
                        // other error reports a null list for the page and then runs the base
                        // observer's handling.
                        if (e is ConnectException || e is UnknownHostException || e is TimeoutException) {
                            v.showNoNetwork()
                        } else {
                            v.loadDataBack(page, null)
                            super.onError(e)
                        }

                    }

                })
    }
}
