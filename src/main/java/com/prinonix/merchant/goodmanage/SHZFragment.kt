/*
 * Shows a paged list of goods in a RecyclerView, with pull-to-refresh and load-more driven through
 * GoodsListPresenter. The first time the fragment becomes visible, it shows the loading dialog and
 * calls refresh, which asks the presenter for the first page. The overridden callbacks loadFinish,
 * loadMoreFinish and onNoNetwork then settle the refresh layout, hide the dialog, fill mAdapter or
 * switch layout_empty to a state. initView must run before any of these callbacks, because they
 * all touch the lateinit views.
 */
package com.prinonix.merchant.goodmanage

import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.GoodsListBean
import com.prinonix.merchant.goodmanage.post.PostGoodActivity
import com.prinonix.merchant.utils.getImageUrl1000
import com.prinonix.merchant.utils.getLoadingRequestOptions
import com.prinonix.merchant.view.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.raldaro.toolslib.PrefsUtil

class SHZFragment : BaseGoodManageFragment() {

    /**
     * Assigned only in initView; any read before that throws UninitializedPropertyAccessException.
     */
    lateinit var rv: RecyclerView

    lateinit var layout_refresh: SmartRefreshLayout

    lateinit var layout_empty: EmptyView

    /**
     * Created on first use and handed this fragment.
     */
    val presenter: GoodsListPresenter by lazy {
        GoodsListPresenter(this)
    }

    val mAdapter: BaseQuickAdapter<GoodsListBean, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<GoodsListBean, BaseViewHolder>(R.layout.item_good_manage_shz) {
            /**
             * BaseQuickAdapter calls this for each bound row with the bean at that position.
             */
            override fun convert(holder: BaseViewHolder?, bean: GoodsListBean) {
                if (holder != null) {
                    holder.setText(R.id.good_title, bean.goods.goodsName)
                    com.bumptech.glide.Glide.with(mContext)
                            .load(getImageUrl1000(bean.onePic))
                            .apply(getLoadingRequestOptions())
                            .into(holder.getView(R.id.good_image) as ImageView)
                    holder.setText(R.id.storage_count, "库存：" + bean.totalStockNum)
                    holder.setText(R.id.good_price, "¥ " + bean.goods.goodsPrice)
                    // setGone shows the view when its flag is true and hides it with GONE
                    // otherwise, so the feature tag appears only for a non-empty uniqueFeatureId.
                    holder.setGone(R.id.tv_feature, !bean.goods.uniqueFeatureId.isNullOrEmpty())
                    // The == comparison is null-safe, so a null isGroupBuy hides the group icon.
                    holder.setGone(R.id.iv_group, bean.isGroupBuy == "1")
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_good_csz

    override fun initView(view: View) {

        setTabTitle("审核中")

        rv = view.findViewById(R.id.rv)
        layout_refresh = view.findViewById(R.id.layout_refresh)
        layout_empty = view.findViewById(R.id.layout_empty)

        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = mAdapter
        rv.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))

        layout_empty.setViewBind(rv)
        mAdapter.setOnItemClickListener { _, _, _ -> }

        layout_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resets the empty view before reloading, so a stale empty or no-network screen
                // does not stay up during the request.
                layout_empty.setState(0)
                refresh()
            }
        })

        layout_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // 上拉加载更多
                presenter.loadMore("", "1")
            }
        })
    }

    override fun onFirstInvisible() {
    }

    override fun onFirstVisible() {
        // The dialog shown here is hidden in loadFinish or onNoNetwork.
        loadingDialog.show()
        refresh()
    }

    override fun refresh() {
        presenter.load("", "1")
    }

    override fun onVisible() {
    }

    override fun onInvisible() {
    }

    /**
     * A null data means there are no more pages. An empty but non-null list takes the else branch:
     * it adds nothing and leaves load-more enabled.
     */
    override fun loadMoreFinish(isSuccess: Boolean, e: Throwable?, data: List<GoodsListBean>?) {
        if (isSuccess) {
            if (data == null) {
                // 没有更多了
                layout_refresh.finishLoadMoreWithNoMoreData()
            } else {
                // 加载更多成功
                layout_refresh.finishLoadMore()
                mAdapter.addData(data)
            }
        } else {
            // 加载更多失败
            layout_refresh.finishLoadMore()
        }
    }

    /**
     * finishRefresh and hide run whether or not the request succeeded. On failure the current list
     * is left as it was.
     */
    override fun loadFinish(isSuccess: Boolean, e: Throwable?, data: List<GoodsListBean>?) {
        // 刷新加载
        layout_refresh.finishRefresh()
        loadingDialog.hide()
        if (isSuccess) {
            //加载成功
            if (data == null || data.isEmpty()) {
                // 空数据
                mAdapter.replaceData(emptyList())
                // Stops paging past an empty first page. The else branch turns load-more back on
                // once a load returns items.
                layout_refresh.setEnableLoadMore(false)
                // The has_goods flag defaults to false when unset, which picks state 2.
                if (PrefsUtil.getInstance("CONFIG_INFO").getBoolean("has_goods", false)) {
                    layout_empty.setState(4)
                } else {
                    layout_empty.setState(2)
                }
                // The listener is replaced on every empty result rather than added, so clicks
                // never stack; only the post button reacts, and only after handleVerifyType passes.
                layout_empty.setListener(View.OnClickListener {
                    if (it?.id == R.id.btn_post_good) {
                        if (handleVerifyType()) {
                            PostGoodActivity.startAdd(this)
                        }
                    }
                })
            } else {
                // 有数据
                mAdapter.replaceData(emptyList())
                layout_refresh.setEnableLoadMore(true)
                mAdapter.replaceData(data)
            }
        }
    }

    override fun upOrDownFinish(isSuccess: Boolean, e: Throwable?) {
    }

    override fun deleteFinish(isSuccess: Boolean, position: Int, e: Throwable?) {
    }

    /**
     * The retry button repeats the kind of request that failed. For example, loadType 0 shows the
     * dialog again and reloads the first page. Any other value calls autoLoadMore, which fires the
     * load-more listener set in initView and so calls presenter.loadMore again.
     */
    override fun onNoNetwork(loadType: Int) {
        layout_refresh.finishRefresh() // loadType == 0 ? refresh : load
        loadingDialog.hide()
        // 没有网络
        layout_empty.setState(3)
        // As in loadFinish, setListener replaces the previous listener, so only the latest
        // loadType is used on retry.
        layout_empty.setListener(View.OnClickListener {
            if (it?.id == R.id.btn_retry) {
                layout_empty.setState(0)
                if (loadType == 0) {
                    loadingDialog.show()
                    refresh()
                } else {
                    layout_refresh.autoLoadMore()
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
