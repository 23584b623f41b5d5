package com.prinonix.merchant.goodmanage

import com.prinonix.merchant.api.body.GoodsListBean

/**
 * Contract between the goods-list tabs (V) and GoodsListPresenter (P).
 */
interface GoodsListContract {

    interface V {
        /**
         * isExist is true when the goods item has unpaid orders and so cannot be changed.
         */
        fun checkGoodsStatusFinish(isExist: Boolean, goodsId: String, e: Throwable?)

        /**
         * position is handed back so the view can drop that row after a delete.
         */
        fun deleteFinish(isSuccess: Boolean, position: Int, e: Throwable?)

        fun upOrDownFinish(isSuccess: Boolean, e: Throwable?)

        fun loadFinish(isSuccess: Boolean, e: Throwable?, data: List<GoodsListBean>?)

        fun loadMoreFinish(isSuccess: Boolean, e: Throwable?, data: List<GoodsListBean>?)

        /**
         * loadType 0 is the first load, 1 a load-more.
         */
        fun onNoNetwork(loadType: Int)
    }

    interface P {
        /**
         * Its answer arrives in checkGoodsStatusFinish with the same goodsId.
         */
        fun checkGoodsStatus(goodsId: String)

        fun delete(goodsId: String, position: Int)

        /**
         * issue "0" lists the warehouse; status filters by review/sale status.
         */
        fun load(issue: String, status: String)

        /**
         * Called with the same issue and status as the load before it.
         */
        fun loadMore(issue: String, status: String)

        fun upOrDown(goodsId: String, upOrDown: Int)
    }
}
