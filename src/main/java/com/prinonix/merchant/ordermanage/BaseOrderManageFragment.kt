/*
 * Abstract base for the paged order lists. It owns an OrderListPresenter and binds the presenter's
 * listData directly to the subclass's adapter. The presenter fills that list and calls back
 * loadDataBack, showEmpty or showNoNetwork, which update the refresh layout and the empty view.
 * Each time the page becomes visible it shows the loading dialog and reloads page one;
 * pull-to-refresh also reloads page one, and load-more asks for the next page while hasMore is
 * true. Subclasses supply the adapter, the child-click listener, extra view setup and the
 * empty-state choice, and initView must run before any callback because the views are lateinit.
 */
package com.prinonix.merchant.ordermanage

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList
import com.prinonix.merchant.base.LazyFragment
import com.prinonix.merchant.ordermanage.detail.OrderDetailActivity
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.view.EmptyView
import com.raldaro.toolslib.ClipboardUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 订单列表Fragment基类
 */
abstract class BaseOrderManageFragment : LazyFragment(), OrderListContract.OrderListView {

    /**
     * Built on first access with this fragment as its view, so the presenter's callbacks come back
     * here.
     */
    val presenter: OrderListPresenter by lazy {
        OrderListPresenter(this)
    }

    override fun showEmpty() {
        loadingDialog.hide()
        layoutRefresh.let {
            it.finishRefresh()
            it.finishLoadMore()
            // An empty result also turns off load-more, so the footer cannot ask for another page
            // of nothing.
            it.setEnableLoadMore(false)
        }
        setEmptyViewState()
    }

    override fun showNoNetwork() {
        loadingDialog.hide()
        layoutRefresh.let {
            it.finishRefresh()
            it.finishLoadMore()
        }
        layoutEmpty.setState(3)
    }

    abstract fun setEmptyViewState()

    /**
     * Runs on each return to visibility, so switching back to a tab refetches its first page.
     */
    override fun onVisible() {
        loadingDialog.show()
        refresh()
    }

    override fun onFirstInvisible() {
    }

    lateinit var recyclerView: RecyclerView
    lateinit var layoutRefresh: SmartRefreshLayout
    lateinit var layoutEmpty: EmptyView
    var title: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_dzf
    }

    override fun onFirstVisible() {
    }

    override fun onInvisible() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun refresh() {
        presenter.loadData(true)
    }

    /**
     * Called several times in initView and loadDataBack, so it must return the same instance each
     * time: the recycler is bound to one result, and data and listeners go to whichever instance
     * is returned.
     */
    abstract fun getListAdapter(): BaseQuickAdapter<SearchOrderBySellerResponseList, BaseViewHolder>
    abstract fun getListItemClickListener(): BaseQuickAdapter.OnItemChildClickListener
    abstract fun dealInitView(view: View)

    override fun initView(view: View) {
        // Runs before the views below are looked up, so a subclass cannot use recyclerView,
        // layoutRefresh or layoutEmpty here.
        dealInitView(view)
        recyclerView = view.findViewById(R.id.rv)
        layoutRefresh = view.findViewById(R.id.layout_refresh)
        layoutEmpty = view.findViewById(R.id.layout_empty)

        recyclerView.layoutManager = LinearLayoutManager(activity)

        recyclerView.adapter = getListAdapter()
        recyclerView.layoutManager?.isAutoMeasureEnabled = true
        recyclerView.isFocusableInTouchMode = false
        view.findViewById<EmptyView>(R.id.layout_empty).setViewBind(recyclerView)
        // The adapter shares the presenter's list, so later pages need only a range notification
        // rather than a new data set.
        getListAdapter().setNewData(presenter.listData)
        getListAdapter().setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (!presenter.listData.isEmpty() && position <= presenter.listData.size) {
                    OrderDetailActivity.startFromFragment(this@BaseOrderManageFragment, presenter.listData[position].orderId, getOrderStatus())
                }
            }
        })
        getListAdapter().setOnItemChildClickListener(getListItemClickListener())
        layoutRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter.loadData(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // With no further page, the footer switches to its no-more-data state instead of
                // loading.
                if (presenter.hasMore()) {
                    presenter.loadData(false)
                } else {
                    layoutRefresh.setNoMoreData(true)
                }
            }
        })

    }

    override fun loadDataBack(page: Int, data: MutableList<SearchOrderBySellerResponseList>?) {
        layoutEmpty.setState(0)
        loadingDialog.hide()
        if (1 == page) {
            getListAdapter().setNewData(presenter.listData)
            layoutRefresh.finishRefresh()
        } else {
            // A null page after the first ends both the refresh and the load-more indicators.
            data?.let {
                // E.g. lastIndex 10 with 10 new orders notifies positions 10 to 19 as inserted.
                getListAdapter().notifyItemRangeInserted(presenter.lastIndex, data.size)
                layoutRefresh.finishLoadMore()
            } ?: let {
                layoutRefresh.finishRefresh()
                layoutRefresh.finishLoadMore()
            }
        }
        // Checked after either branch, so a short first page also marks the list as complete.
        if (!presenter.hasMore()) {
            layoutRefresh.setNoMoreData(true)
        }
    }


    /** The order-number tap on a card copies the number. */
    protected fun copyOrderId(order: SearchOrderBySellerResponseList, view: View) {
        ClipboardUtil.copyText("订单编号：${order.orderId}", view.context.applicationContext)
        ToastUtil.showToast("订单编号已复制")
    }
}
