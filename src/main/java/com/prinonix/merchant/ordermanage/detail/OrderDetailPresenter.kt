/*
 * Loads order details by querying the merchant service and passing the result to the view. Both
 * overloads build the same pipeline. Each creates a fresh ApiServices instance, subscribes on the
 * io scheduler and observes on the Android main thread, so every view call happens on the UI
 * thread. The view receives the response's data on success and null on error, so showOrderDetail
 * must accept null.
 */
package com.prinonix.merchant.ordermanage.detail

import com.prinonix.merchant.api.body.QueryOrderDetail
import com.prinonix.merchant.network.ApiServices
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OrderDetailPresenter(val view: OrderDetailContract.OrderDetailView): OrderDetailContract.OrderDetailLoader {

    override fun loadOrderDetail(orderId: String) {
        ApiServices().merchantService
                .queryOrderDetail(orderId)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<QueryOrderDetail>>() {
                    override fun onNext(t: BaseBean<QueryOrderDetail>) {
                        view.showOrderDetail(t.data)
                    }

                    // Null is pushed to the view before delegating, so the screen is updated even
                    // when the request fails; the base observer then receives the error.
                    override fun onError(e: Throwable) {
                        view.showOrderDetail(null)
                        super.onError(e)
                    }
                })
    }

    /**
     * Same flow as the single-argument overload, but the request also carries returnStatus.
     */
    override fun loadOrderDetail(orderId: String, returnStatus: String) {
        ApiServices().merchantService
                .queryOrderDetailWithStatus(orderId, returnStatus)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<QueryOrderDetail>>() {
                    override fun onNext(t: BaseBean<QueryOrderDetail>) {
                        view.showOrderDetail(t.data)
                    }

                    override fun onError(e: Throwable) {
                        view.showOrderDetail(null)
                        super.onError(e)
                    }
                })
    }
}
