/*
 * Pairs an order-list view, which supplies its status and receives paged results or empty and
 * offline states, with a presenter that loads pages.
 */
package com.prinonix.merchant.ordermanage

import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList

interface OrderListContract {

    interface OrderListView {

        fun getOrderStatus(): String


        fun showNoNetwork()

        fun showEmpty()

        fun loadDataBack(page: Int, data: MutableList<SearchOrderBySellerResponseList>?)

    }

    interface Presenter {

        fun hasMore(): Boolean

        fun loadData(refresh: Boolean)

    }

}
