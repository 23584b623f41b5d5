/*
 * Declares the view and presenter roles for a paged goods list: the presenter loads pages and
 * reports whether more exist, and the view shows a page, a failed request or an empty state.
 */
package com.prinonix.merchant.sales

import com.prinonix.merchant.api.body.GoodsListBean

interface GoodsSelectContract {

    interface V{
        /**
         * 展示商品列表
         */
        fun loadData(page: Int, list: List<GoodsListBean>?)

        /**
         * 显示请求失败
         */
        fun showNoNetwork()

        fun showEmpty()
    }

    interface P{
        fun hasNextPage(): Boolean
        fun loadData(mRefresh: Boolean)
    }

}
