/*
 * Pairs a presenter interface P, which fetches user info and two count statistics, with a view
 * interface V that is told when user info has loaded.
 */
package com.prinonix.merchant.index.dashboard

import com.prinonix.merchant.api.body.GoodManageCountResultBody
import com.prinonix.merchant.api.body.OrderAndDealManageCountResultBody
import com.raldaro.datalib.bean.BaseBean
import io.reactivex.Observable

interface DashboardContract {

    /**
     * User info reports back through V, while both count loaders return an Observable for the
     * caller to subscribe to.
     */
    interface P {

        /**
         * 加载用户信息
         */
        fun requestAndLoadUserInfo()

        /**
         * 加载订单 交易管理统计
         */
         fun loadOrderAndDealManageCount(): Observable<BaseBean<OrderAndDealManageCountResultBody>>

        /**
         * 加载 商品管理统计信息
         */
         fun loadGoodManageCount(): Observable<BaseBean<GoodManageCountResultBody>>
    }

    interface V {
        /**
         * 加载成功
         */
        fun onUserInfoLoaded()
    }
}
