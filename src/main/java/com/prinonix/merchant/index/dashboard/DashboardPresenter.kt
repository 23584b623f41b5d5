/*
 * Implements the dashboard contract on top of the merchant service. Each request starts from a new
 * ApiServices, goes through ResponseTransformer, runs on the io scheduler and is delivered on the
 * Android main thread, so callbacks may touch views. The user-info request is subscribed here: it
 * saves the result through AccountManager and then notifies the view. The two count requests are
 * returned unsubscribed, so the caller decides when they run.
 */
package com.prinonix.merchant.index.dashboard

import com.prinonix.merchant.api.body.GoodManageCountResultBody
import com.prinonix.merchant.api.body.OrderAndDealManageCountResultBody
import com.prinonix.merchant.api.body.UserCenter
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DashboardPresenter(val v: DashboardContract.V) : DashboardContract.P {
    override fun requestAndLoadUserInfo() {
        ApiServices().merchantService.getUserCenter()
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<UserCenter>>() {
                    // Saving comes before the view callback, so the info is already stored by the
                    // time onUserInfoLoaded runs.
                    override fun onNext(t: BaseBean<UserCenter>) {
                        val data = t.data
                        AccountManager().saveUserInfo(data)
                        v.onUserInfoLoaded()
                    }
                })
    }

    /**
     * 加载订单 交易管理统计
     */
    override  fun loadOrderAndDealManageCount(): Observable<BaseBean<OrderAndDealManageCountResultBody>> {
        // This method does not subscribe, so nothing reaches the caller until it subscribes.
        // loadGoodManageCount below follows the same pattern.
        return ApiServices().merchantService.getOrderManageCount()
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 加载 商品管理统计信息
     */
    override  fun loadGoodManageCount(): Observable<BaseBean<GoodManageCountResultBody>> {
        return ApiServices().merchantService.getGoodsManageCount()
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
