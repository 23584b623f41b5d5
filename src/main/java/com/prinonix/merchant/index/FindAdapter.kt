/*
 * Binds each FindList item's title, time and picture into item_find. A null holder or item is
 * skipped, and a null time shows as empty text. The picture loads through Glide with the shared
 * loading request options.
 */
package com.prinonix.merchant.index

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.FindList
import com.prinonix.merchant.utils.getLoadingRequestOptions

class FindAdapter : BaseQuickAdapter<FindList, BaseViewHolder>(R.layout.item_find) {

    override fun convert(helper: BaseViewHolder?, item: FindList?) {
        if (helper != null && item != null) {
            helper.setText(R.id.tv_find_title, item.forName)
            helper.setText(R.id.tv_find_time, item.createTime ?: "")
            Glide.with(mContext)
                    .load(item.forPic)
                    .apply(getLoadingRequestOptions())
                    .into(helper.getView<ImageView>(R.id.iv_find_pic))
        }
    }
}
