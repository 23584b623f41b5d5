/*
 * Pairs a view that shows one order's details with a loader that fetches them by order id,
 * optionally with a return status.
 */
package com.prinonix.merchant.ordermanage.detail

import com.prinonix.merchant.api.body.QueryOrderDetail

interface OrderDetailContract {

    interface OrderDetailView {

        fun showOrderDetail(data: QueryOrderDetail?)
    }

    interface OrderDetailLoader {

        fun loadOrderDetail(orderId: String)

        fun loadOrderDetail(orderId: String, returnStatus: String)
    }
}
