/*
 * Loads the coupon list in one request and hands it to a view as page 1. While the response is
 * still on the IO thread, a pass-through filter scans every returned coupon to set hasCollect, so
 * the flag is ready before onNext runs on the main thread. onNext then fills listData and ends
 * paging. A refresh clears the shared state first, but mRefresh does not change the request
 * itself.
 */
package com.prinonix.merchant.sales

import com.prinonix.merchant.api.body.Coupon
import com.prinonix.merchant.api.body.CouponList
import com.prinonix.merchant.network.ApiServices
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.BaseObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

class SalesPresenter(val v: SalesContract.V) : SalesContract.P {
    var lastIndex = 0
    val COUNT = 10
    var currentPage = 1
    @Volatile
    private var hasNextPage = true
    var listData = mutableListOf<Coupon>()

    /**
     * Set on the IO thread inside the filter and read through hasCollect() from other threads;
     * volatile makes that write visible.
     */
    @Volatile
    private var hasCollect = false

    override fun hasCollect() = hasCollect

    override fun hasNextPage(): Boolean = hasNextPage

    override fun loadData(mRefresh: Boolean) {
        if (mRefresh) {
            lastIndex = 0
            currentPage = 1
            hasNextPage = true
            hasCollect = false
            listData.clear()
        }
        // Index at which newly added coupons start in listData, which is 0 after a refresh.
        lastIndex = listData.size

        ApiServices().merchantService.queryCouponCategoryList(CouponList())
            .subscribeOn(Schedulers.io())
            .filter {
                // marks that an active coupon of type 3 exists
                if (it.data != null) {
                    // hasCollect is set to true here; a refresh resets it.
                    for (coupon in it.data!!) {
                        if (coupon.type == 3 && coupon.status == 1) {
                            hasCollect = true
                        }
                    }
                }
                // Always passes the response on, so the filter exists only for its side effect and
                // never drops a result.
                true
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseListBean<Coupon>>() {
                override fun onNext(bean: BaseListBean<Coupon>) {
                    if (bean.data == null || bean.data!!.isEmpty()) {
                        v.showEmpty()
                    } else {
                        // The request carries no page, so any non-empty result ends paging and is
                        // reported to the view as page 1.
                        hasNextPage = false
                        if (bean.data?.size ?: 0 < COUNT) {
                            hasNextPage = false
                        }
                        currentPage = 1
                        listData.addAll(bean.data!!)
                        v.showCoupons(1, bean.data!!)
                    }
                }

                override fun onError(e: Throwable) {
                    if (e is ConnectException || e is UnknownHostException
                            || e is TimeoutException || e is SocketTimeoutException) {
                        v.showNetworkError()
                    } else {
                        // Non-network errors show the empty state only while on the first page,
                        // then go to BaseObserver's handling.
                        if (1 == currentPage) {
                            v.showEmpty()
                        }

                        super.onError(e)
                    }
                }
            })
    }
}
