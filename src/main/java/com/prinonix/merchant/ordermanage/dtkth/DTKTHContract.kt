package com.prinonix.merchant.ordermanage.dtkth

import com.prinonix.merchant.api.body.CheckAllReturnOrderList

interface DTKTHContract {

    /**
     * Callback interface the list screen implements for the presenter.
     */
    interface DTKTHContractView {
        fun loadDataBack(type: Int, answerType: String, data: MutableList<CheckAllReturnOrderList>?)
        fun showNoNetwork(belongType: String)
        fun showEmpty(belongType: String)
        fun setTypeNumber(type: Int, answerType: Int)
        fun getOrderStatus(): String
    }

    /**
     * Paging state that a presenter keeps. reset presumably clears it before reloading from the
     * first page.
     */
    interface DTKTHContractPresenter {
        fun isLoading(): Boolean
        fun setLoading(isLoading: Boolean)
        fun hasMore(): Boolean
        fun reset()
    }
}
