/*
 * Pages forum items from the merchant service into a pull-to-refresh list, ten rows per request,
 * starting the first load when the fragment first becomes visible. Refresh and load-more gestures
 * both go through loadData, which keeps the page number, the start index of new rows and whether
 * more pages exist. Answers arrive on the main thread and fill listData, the same list the adapter
 * shows. loadDataBack then tells the adapter what changed and stops the spinners, while failures
 * switch the empty view to a retry or empty state.
 */
package com.prinonix.merchant.index

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.prinonix.merchant.AppConstant
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.EForum
import com.prinonix.merchant.api.body.FindList
import com.prinonix.merchant.api.body.QueryForByCondition
import com.prinonix.merchant.api.body.UMShareDetails
import com.prinonix.merchant.base.LazyFragment
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.view.EmptyView
import com.prinonix.merchant.web.WebActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

class FindFragment : LazyFragment() {

    lateinit var find_refresh: SmartRefreshLayout
    lateinit var find_empty: EmptyView
    lateinit var find_rv: RecyclerView

    /**
     * Cleared once listData holds at least the server's total, after which onLoadMore only shows
     * no-more-data instead of sending another request.
     */
    @Volatile
    private var hasNextPage = true
    val COUNT = 10 // 每次请求多少条
    /**
     * Advanced before each load-more request and stepped back in onError, so a failed page is
     * requested again on the next attempt.
     */
    var currentPage = 1 // 当前页
    var lastIndex = 0 // 数据集最后一个下标
    /**
     * The adapter receives this same list through setNewData, so rows are added here and the
     * adapter only needs notify calls.
     */
    var listData = mutableListOf<FindList>()

    private val mAdapter: FindAdapter by lazy {
        FindAdapter()
    }

    override fun getLayoutId(): Int = R.layout.fragment_find

    override fun onFirstInvisible() {}

    override fun onFirstVisible() {
        // autoRefresh fires onRefresh in the listener set in initView, so the first load goes
        // through loadData(true).
        find_refresh.autoRefresh()
    }

    override fun onVisible() {}

    override fun onInvisible() {}

    @Synchronized
    fun loadData(refresh: Boolean) {
        // Example: with currentPage at 3, a refresh sets it to 1 and resets the paging state
        // below, while a load more makes it 4.
        if (refresh) currentPage = 1 else ++currentPage
        if (1 == currentPage) {
            lastIndex = 0
            currentPage = 1
            hasNextPage = true
        }
        // Records where this page's rows will start, so loadDataBack can notify only the appended
        // range; a first page replaces the rows instead, once it arrives.
        lastIndex = listData.size
        ApiServices().merchantService
            .queryForumByCondition(EForum("$currentPage", "$COUNT", "1"))
            .compose(ResponseTransformer<BaseBean<QueryForByCondition>>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseBean<QueryForByCondition>>() {
                override fun onNext(t: BaseBean<QueryForByCondition>) {
                    val data = t.data
                    val list = data?.list
                    // The shown rows stay until the answer to the first page is in.
                    if (1 == currentPage) listData.clear()
                    if (data == null || list == null) {
                        showEmpty()
                        return
                    }
                    listData.addAll(list)
                    // Example: with a total of 25, after pages 1, 2 and 3 listData holds 25 rows,
                    // so hasNextPage becomes false.
                    if (listData.size >= data.total) hasNextPage = false
                    loadDataBack(currentPage, t.data?.list)
                }

                override fun onError(e: Throwable) {
                    // After a failed refresh this leaves 0, so a following load more asks for page
                    // 1 again and takes the reset path.
                    currentPage--
                    when (e) {
                        is ConnectException, is UnknownHostException, is TimeoutException -> {
                            // showNoNetwork ends both spinners itself, so only the other branch
                            // needs to finish them here.
                            showNoNetwork()
                        }
                        else -> {
                            find_refresh.finishRefresh()
                            find_refresh.finishLoadMore()
                            super.onError(e)
                        }
                    }
                }
            })
    }

    override fun initView(view: View) {
        find_refresh = view.findViewById(R.id.find_refresh)
        find_empty = view.findViewById(R.id.find_empty)
        find_rv = view.findViewById(R.id.find_rv)
        find_rv.layoutManager = LinearLayoutManager(activity)
        find_rv.adapter = mAdapter
        find_empty.setViewBind(find_rv)
        mAdapter.setNewData(listData)
        // i is the adapter position, which matches listData because the adapter shows this list;
        // rows without a forId open nothing.
        mAdapter.setOnItemClickListener { _, _, i ->
            if (listData.isNotEmpty() && listData[i] != null && !listData[i].forId.isNullOrEmpty()) {
                // The detail page address is the base URL from AppConstant followed directly by
                // the item's forId.
                val url = AppConstant.getNewsDetailUrl() + listData[i].forId
                val title = if (listData[i].forName.isNullOrEmpty()) "" else listData[i].forName
                val details = UMShareDetails(
                    url,
                    title,
                    "",
                    listData[i].forPic, 0
                )
                WebActivity.start(context, url, title, details)
            }
        }
        find_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (hasNextPage) {
                    loadData(false)
                } else {
                    find_refresh.setNoMoreData(true)
                }
            }
        })
    }

    fun loadDataBack(page: Int, data: List<FindList>?) {
        // Puts the empty view back in state 0, the same state the retry button sets before
        // reloading.
        find_empty.setState(0)

        if (1 == page) {
            // A first page replaces every row, so the whole list is redrawn rather than a range.
            mAdapter.notifyDataSetChanged()

            find_refresh.finishRefresh()
        } else if (data != null) {

            // lastIndex held the old size when the request started, so with 10 rows shown and 10
            // arriving, positions 10 to 19 are inserted.
            mAdapter.notifyItemRangeInserted(lastIndex, data.size)

            find_refresh.finishLoadMore()
        } else {
            find_refresh.finishRefresh()

            find_refresh.finishLoadMore()
        }

        if (!hasNextPage)
            find_refresh.setNoMoreData(true)
    }

    fun showNoNetwork() {
        find_refresh.finishRefresh()

        find_refresh.finishLoadMore()

        find_empty.setState(3)
        // Retrying always starts again from page 1 rather than from the page that failed.
        find_empty.setListener(View.OnClickListener { v ->
            if (v != null && R.id.btn_retry == v.id) {
                find_empty.setState(0)
                loadData(true)
            }
        })
    }

    fun showEmpty() {
        find_refresh.finishRefresh()

        find_refresh.finishLoadMore()

        // Used when the answer carries no data or no list, after both spinners have been stopped.
        find_empty.setState(4)
    }
}
