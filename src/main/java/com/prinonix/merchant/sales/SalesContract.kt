/*
 * Declares the view and presenter pair for coupon lists: the presenter loads and reports its
 * paging and collect flags, and the view shows pages, empty or network-error states.
 */
package com.prinonix.merchant.sales

import com.prinonix.merchant.api.body.Coupon

interface SalesContract {
    interface V {
        fun showCoupons(page: Int, datas: MutableList<Coupon>?)
        fun showEmpty()
        fun showNetworkError()
    }

    interface P {
        fun loadData(mRefresh: Boolean)
        fun hasNextPage() : Boolean
        fun hasCollect() : Boolean
    }
}
