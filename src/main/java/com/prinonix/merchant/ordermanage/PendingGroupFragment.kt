/*
 * Lists group-buy orders in status "P2" with DCTAdapter. No child view has an action of its own. A
 * RESULT_OK from any screen returning to this fragment reloads the list.
 */
package com.prinonix.merchant.ordermanage

import android.app.Activity
import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList
import com.prinonix.merchant.ordermanage.adpter.DCTAdapter

/**
 * 待成团订单Fragment: paid group-buy orders waiting for the group to fill; a card only opens the
 * order detail.
 */
class PendingGroupFragment : BaseOrderManageFragment() {
    private val mAdapter by lazy { DCTAdapter() }
    /**
     * A listener that ignores every click, returned because the base class requires one.
     */
    private val itemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, _, _ -> }

    override fun getOrderStatus(): String = "P2"

    override fun dealInitView(view: View) {
        title = "待成团"
    }

    override fun setEmptyViewState() {
        layoutEmpty.setState(1)
    }

    override fun getListAdapter(): BaseQuickAdapter<SearchOrderBySellerResponseList, BaseViewHolder> = mAdapter

    override fun getListItemClickListener(): BaseQuickAdapter.OnItemChildClickListener = itemChildClickListener

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads for any request code, as long as the result is RESULT_OK.
        if (resultCode == Activity.RESULT_OK) refresh()
    }
}
