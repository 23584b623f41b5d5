/*
 * Pages two lists of return orders, the in-progress "JXZ" list and the "ALL" list, each with its
 * own page counter, start index, accumulated rows and has-next flag. loadData reads the view's
 * status, moves that list's counter and hands the page to loadPage. loadPage resets the list on
 * page 1, sends the request and, on the main thread, appends the rows, updates the flags and
 * reports back to the view. getTypeNumber fetches the per-status counts separately.
 */
package com.prinonix.merchant.ordermanage.dtkth

import com.alibaba.fastjson.JSONObject
import com.prinonix.merchant.api.body.CheckAllReturnOrder
import com.prinonix.merchant.api.body.CheckAllReturnOrderList
import com.prinonix.merchant.api.body.CheckReturnNum
import com.prinonix.merchant.api.body.SearchAllReturnDto
import com.prinonix.merchant.network.ApiServices
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

class DTKTHPresenter(val v: DTKTHContract.DTKTHContractView) : DTKTHContract.DTKTHContractPresenter {
    companion object {
        const val typeJxz = "JXZ"
        const val typeAll = "ALL"
    }

    /**
     * Rows asked for per request, sent as a string.
     */
    val limit = 1000
    var currentPage = 1
    /**
     * Size of listData just before a page is requested, so it is the index where that page's rows
     * start; after pages of 1000 and 500 rows, page 3 starts at 1500.
     */
    var lastIndex = 0
    /**
     * Volatile because hasNextPage() may read it from another thread while the main-thread
     * callback writes it.
     */
    @Volatile
    private var hasNextPage: Boolean = true
    var listData: MutableList<CheckAllReturnOrderList> = mutableListOf()

    var currentPageAll = 1
    var lastIndexAll = 0
    @Volatile
    private var hasNextPageAll: Boolean = true
    var listDataAll: MutableList<CheckAllReturnOrderList> = mutableListOf()
    /**
     * Cleared the first time an ALL response reaches the append branch.
     */
    var mAllFirstLoad = true

    override fun hasNextPage(): Boolean = hasNextPage

    override fun hasNextPageAll(): Boolean = hasNextPageAll

    @Synchronized
    override fun loadData(refresh: Boolean) {
        // the view's current order status decides which list is paged
        val type = v.getOrderStatus()
        if (type == typeJxz) {
            if (refresh) {
                currentPage = 1
            } else {
                currentPage++
            }
        } else if (type == typeAll) {
            if (refresh) {
                currentPageAll = 1
            } else {
                currentPageAll++
            }
        }
        // With refresh false and currentPage at 2, this asks for page 3.
        loadPage(limit, if (type == typeJxz) currentPage else currentPageAll, type)
    }

    @Synchronized
    private fun loadPage(limit: Int, page: Int, type: String) {
        // A first-page load drops everything loaded for that status, so a refresh never mixes old
        // rows with new ones.
        if (page == 1) {
            if (type == typeJxz) {
                lastIndex = 0
                currentPage = 1
                hasNextPage = true
                listData.clear()
            } else if (type == typeAll) {
                lastIndexAll = 0
                currentPageAll = 1
                hasNextPageAll = true
                listDataAll.clear()
            }
        }
        if (type == typeJxz) {
            lastIndex = listData.size
        } else if (type == typeAll) {
            lastIndexAll = listDataAll.size
        }
        var observable: Observable<BaseBean<CheckAllReturnOrder>>
        // Only JXZ sends its status in the body; every other status sends just limit and page as
        // JSON.
        if (type == typeJxz) {
            observable = ApiServices().merchantService.checkAllReturnOrder(SearchAllReturnDto(limit.toString(), page.toString(), type))
        } else {
            val map = mutableMapOf<String, Any>("limit" to limit.toString(), "page" to page.toString())
            observable = ApiServices().merchantService.checkAllReturnOrder(JSONObject(map))
        }
        observable
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<CheckAllReturnOrder>>() {
                    override fun onNext(bean: BaseBean<CheckAllReturnOrder>) {
                        // An empty or missing list counts as "empty" only on the first page; a
                        // later page with nothing in it, or with no data at all, still reaches
                        // loadDataBack, so the view can stop its load-more state.
                        if ((bean.data == null || bean.data?.list.isNullOrEmpty()) && page == 1) {
                            v.showEmpty(type)
                        } else {
                            if (type == typeJxz) {
                                // The server's flag comes first, and the size check below can
                                // still turn it off.
                                hasNextPage = bean.data?.hasNextPage ?: false
                                currentPage = page
                                listData.addAll(bean.data?.list ?: listOf())
                                // Elvis binds tighter than >=, so a missing total compares against
                                // 0 and always ends paging; with a total of 1500, pages of 1000
                                // and 500 reach it and end paging too.
                                if (listData.size >= bean.data?.total ?: 0) {
                                    hasNextPage = false
                                }
                            } else if (type == typeAll) {
                                mAllFirstLoad = false
                                hasNextPageAll = bean.data?.hasNextPage ?: false
                                currentPageAll = page
                                listDataAll.addAll(bean.data?.list ?: listOf())
                                if (listDataAll.size >= bean.data?.total ?: 0) {
                                    hasNextPageAll = false
                                }
                            }
                            // Passes only this page's rows, not the accumulated list, so the view
                            // appends them itself.
                            v.loadDataBack(page, type, bean.data?.list)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // A later page that never arrived puts its counter back on the last
                        // page received, so the next load-more asks for it again.
                        if (type == typeJxz) currentPage = maxOf(1, page - 1) else currentPageAll = maxOf(1, page - 1)
                        // Network failures show the no-network state without calling loadDataBack;
                        // other errors report null rows and then fall back to BaseObserver's
                        // handling.
                        if (e is ConnectException || e is UnknownHostException || e is TimeoutException) {
                            v.showNoNetwork(type)
                        } else {
                            v.loadDataBack(page, type, null)
                            super.onError(e)
                        }
                    }
                })
    }

    override fun getTypeNumber() {
        ApiServices().merchantService.checkReturnNum()
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<CheckReturnNum>>() {
                    override fun onNext(bean: BaseBean<CheckReturnNum>) {
                        if (bean.data != null) {
                            // A missing count shows as 0, and a response with no data at all
                            // leaves the view's numbers as they were.
                            val jxz = if (bean.data?.progressNum != null) bean.data?.progressNum else 0
                            val all = if (bean.data?.allNum != null) bean.data?.allNum else 0
                            v.setTypeNumber(jxz ?: 0, all ?: 0)
                        }
                    }
                })
    }
}
