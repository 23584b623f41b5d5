/*
 * Shows the shop's system messages as a paged list with pull-to-refresh and load-more. initView
 * wires both refresh-layout listeners to loadData, and initData shows the loading dialog and runs
 * the first refresh. Each reply is handled on the main thread. It fills or extends the adapter,
 * sets the no-more-data flag and switches the empty view. A successful refresh also saves the read
 * count. page is shared by both paths and only moves forward when a reply arrives.
 */
package com.prinonix.merchant.message.systemmessage

import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.PagedSystemMsgResultBody
import com.prinonix.merchant.api.body.SystemMsgPageBody
import com.prinonix.merchant.api.body.SystemMsgResultBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.model.RefreshSysMsgUnreadCountEvent
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_system_message.*
import org.greenrobot.eventbus.EventBus

/**
 * 系统消息: the platform's messages to the shop, newest first, 20 a page. Opening the list marks
 * every message as read for the current account.
 */
class SystemMessageActivity : BaseActivity() {

    private val pageSize = 20
    /**
     * Last page that loaded successfully. It changes only in onNext, so a failed load-more asks
     * for the same next page again.
     */
    private var page = 1
    private val mAdapter = object : BaseQuickAdapter<SystemMsgResultBody, BaseViewHolder>(R.layout.item_system_message) {
        override fun convert(helper: BaseViewHolder, item: SystemMsgResultBody) {
            helper.setText(R.id.tv_title, item.title)
            helper.setText(R.id.tv_time, item.createTime)
            helper.setText(R.id.tv_content, item.content)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_system_message

    override fun getBarTitle(): String = "系统消息"

    override fun isDarkBar(): Boolean = true

    override fun initBar() {
        mTopBar = topbar
    }

    override fun initView() {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter
        layout_empty.setViewBind(rv)
        layout_refresh.setOnRefreshListener { loadData(true) }
        layout_refresh.setOnLoadMoreListener { loadData(false) }
    }

    override fun initData() {
        loadingDialog.show()
        loadData(true)
    }

    private fun loadData(refresh: Boolean) {
        // A refresh always asks for page 1. A load-more asks for the page after the last one
        // loaded, e.g. 2 gives 3. The value only becomes page once the reply arrives.
        val target = if (refresh) 1 else page + 1
        // Page number and page size go into the request body as strings.
        ApiServices().merchantService.querySystemMessageList(SystemMsgPageBody("$target", "$pageSize"))
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<PagedSystemMsgResultBody>>() {
                    override fun onNext(bean: BaseBean<PagedSystemMsgResultBody>) {
                        loadingDialog.hide()
                        layout_refresh.finishRefresh()
                        layout_refresh.finishLoadMore()
                        page = target
                        val list = bean.data?.list ?: emptyList()
                        // A refresh replaces the rows with a mutable copy, while a load-more
                        // appends. A null data block or list counts as no rows.
                        if (refresh) mAdapter.setNewData(list.toMutableList()) else mAdapter.addData(list)
                        val total = bean.data?.total ?: 0
                        // Loading stops once the loaded rows reach the server total, e.g. 40 rows
                        // of total 40. A missing total counts as 0, which always sets no-more.
                        layout_refresh.setNoMoreData(mAdapter.data.size >= total)
                        // Uses 1 when no row is loaded at all, else 0.
                        layout_empty.setState(if (mAdapter.data.isEmpty()) 1 else 0)
                        // Only a refresh marks messages read. It uses the server total, not the
                        // loaded row count, so rows on pages not yet loaded count as read too.
                        if (refresh) markAllRead(total)
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        layout_refresh.finishRefresh()
                        layout_refresh.finishLoadMore()
                        // Rows already shown stay after a failure. The error state only replaces
                        // an empty list.
                        if (mAdapter.data.isEmpty()) layout_empty.setState(3)
                        super.onError(e)
                    }
                })
    }

    /**
     * Stores the total as this account's read count and tells the message tab to recount.
     */
    private fun markAllRead(total: Int) {
        AccountManager().saveSystemMessageReadCount(total)
        // The count is saved before posting, so a subscriber that recounts on this event already
        // sees the new value.
        EventBus.getDefault().post(RefreshSysMsgUnreadCountEvent())
    }
}
