package com.prinonix.merchant.ordermanage.dtkth

import com.prinonix.merchant.api.body.CheckAllReturnOrderList

interface DTKTHContract {

    /**
     * Callback interface the list screen implements for the presenter.
     */
    interface DTKTHContractView {
        fun loadDataBack(page: Int, type: String, data: MutableList<CheckAllReturnOrderList>?)
        fun showNoNetwork(belongType: String)
        fun showEmpty(belongType: String)
        fun setTypeNumber(jxzNumber: Int, allNumber: Int)
        fun getOrderStatus(): String
    }

    /**
     * Paging state and loads that the presenter offers for the JXZ and ALL lists.
     */
    interface DTKTHContractPresenter {
        fun hasNextPage(): Boolean
        fun hasNextPageAll(): Boolean
        fun loadData(refresh: Boolean)
        fun getTypeNumber()
    }
}
