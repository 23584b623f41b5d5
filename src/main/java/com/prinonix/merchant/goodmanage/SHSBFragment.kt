/*
 * Lists goods that failed audit, each card showing the name, picture, stock, price and failure
 * reason. initView connects a RecyclerView, pull-to-refresh and load-more to one adapter. Both
 * refresh paths send the presenter the same arguments. The presenter answers through loadFinish,
 * loadMoreFinish or onNoNetwork, which close the refresh layout, hide the loading dialog, and
 * replace the adapter data or change the empty-view state. Tapping edit sends the goods id to the
 * presenter. Tapping the failure reason opens a dialog only when that text is wider than the
 * screen.
 */
package com.prinonix.merchant.goodmanage

import android.graphics.Paint
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.GoodsListBean
import com.prinonix.merchant.goodmanage.post.PostGoodActivity
import com.prinonix.merchant.utils.getImageUrl1000
import com.prinonix.merchant.utils.getLoadingRequestOptions
import com.prinonix.merchant.view.EmptyView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.raldaro.toolslib.PrefsUtil

/**
 * 审核失败
 */
class SHSBFragment : BaseGoodManageFragment() {

    /**
     * Created on first use and bound to this fragment, which receives its results through the
     * overridden Finish and onNoNetwork callbacks.
     */
    val presenter by lazy { GoodsListPresenter(this) }
    lateinit var rv: RecyclerView
    lateinit var layout_refresh: SmartRefreshLayout
    lateinit var layout_empty: EmptyView
    /**
     * The blocking loading dialog is shown only here and on a first-page retry. Pull-to-refresh
     * relies on the refresh header, and loadFinish hides the dialog in every case.
     */
    override fun onFirstVisible() {
        loadingDialog.show()
        refresh()
    }

    var p: Paint? = null

    /**
     * 测量TextView字符串长度
     */
    private fun measureTextLength(tv: TextView): Float {
        // Returns the text's drawn width as a fraction of the screen width, not the view width, so
        // a result above 1 means the whole string is wider than the display. For example, text
        // measuring 1619.5 px on a 1080 px screen gives (0.5 + 1619.5) / 1080 = 1.5. Each call
        // creates a new Paint and stores it in p.
        p = Paint()
        p!!.setTextSize(tv.getTextSize())
        return (0.5f + p!!.measureText("" + tv.getText()
                .toString())) / tv.getContext()
                .getResources().getDisplayMetrics().widthPixels
    }

    /**
     * Binds one audit-failed goods row. The edit button and the failure-reason text are registered
     * as clickable children, so their taps go to the item-child listener rather than the item
     * listener.
     */
    private open class SHSBAdapter : BaseQuickAdapter<GoodsListBean, BaseViewHolder>(R.layout.item_good_manage_shsb) {
        protected override fun convert(helper: BaseViewHolder?, item: GoodsListBean) {
            if (helper == null) return
            helper.setText(R.id.good_title, item.goods.goodsName)
            helper.setText(R.id.tv_fail_reason, "失败原因：" + item.auditFailReason)
            Glide.with(mContext)
                    .load(getImageUrl1000(item.onePic))
                    .apply(getLoadingRequestOptions())
                    .into(helper.getView<ImageView>(R.id.good_image))
            helper.setText(R.id.storage_count, "库存：" + item.totalStockNum)
            helper.setText(R.id.cur_price, "¥ " + item.goods.goodsPrice)
            val specStrs = item.goods.uniqueFeatureId
            // In this adapter library, setGone(id, true) makes the view visible. So the feature
            // tag appears only when uniqueFeatureId is non-empty, and the group icon only when
            // isGroupBuy equals "1".
            helper.setGone(R.id.tv_feature, !specStrs.isNullOrEmpty())
            helper.setGone(R.id.iv_group, item.isGroupBuy == "1")
            helper.addOnClickListener(R.id.edit)
            helper.addOnClickListener(R.id.tv_fail_reason)
        }

    }

    private class NoOpItemClickListener : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // no op
        }
    }

    private class DismissActionListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    val mAdapter: BaseQuickAdapter<GoodsListBean, BaseViewHolder> by lazy { SHSBAdapter() }
    protected override fun initView(view: View) {
        setTabTitle("审核失败")
        //初始化下拉刷新组件
        rv = view.findViewById(R.id.rv)
        layout_refresh = view.findViewById(R.id.layout_refresh)
        layout_empty = view.findViewById(R.id.layout_empty)
        rv.setLayoutManager(LinearLayoutManager(getActivity()))
        rv.setAdapter(mAdapter)
        rv.addItemDecoration(DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL))
        layout_empty.setViewBind(rv)
        // Whole-row taps do nothing; only the edit and failure-reason children react.
        mAdapter.setOnItemClickListener(NoOpItemClickListener())
        //条目子控件点击事件
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.getId()) {
                    // Must stay equal to the id registered with addOnClickListener in
                    // SHSBAdapter.convert. Otherwise taps on that child never reach this branch.
                    R.id.edit -> {
                        val data = adapter.data
                        // The cast is needed because the listener receives a star-projected
                        // adapter whose data is untyped.
                        val item = data[position] as GoodsListBean
                        doEdit(item.goods.goodsId)
                    }
                    R.id.tv_fail_reason -> {
                        // Measures the bound TextView's rendered text, which includes the "失败原因："
                        // prefix, while the dialog shows only the raw reason.
                        val tv = mAdapter.getViewByPosition(
                                rv, position, R.id.tv_fail_reason) as TextView
                        val content = mAdapter.data[position].auditFailReason
                        val count = measureTextLength(tv)
                        // Reasons that are null, empty, or measure at most one screen width open
                        // no dialog.
                        if (content != null && content.isNotEmpty() && count > 1) {
                            val builder = QMUIDialog.MessageDialogBuilder(getActivity())
                            builder
                                    .setTitle("失败原因")
                                    .setMessage(content)
                                    .addAction("我知道了", DismissActionListener())
                                    .create().show()
                        }
                    }
                }
            }
        })
        layout_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resets the empty view to state 0 before requesting again, the same step the
                // retry button takes.
                layout_empty.setState(0)
                refresh()
            }
        })
        layout_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Uses the same arguments as refresh, so both requests query the same list.
                presenter.loadMore("", "3")
            }
        })
    }

    override fun refresh() {
        presenter.load("", "3")
    }

    override fun deleteFinish(isSuccess: Boolean, position: Int, e: Throwable?) {
    }

    override fun upOrDownFinish(isSuccess: Boolean, e: Throwable?) {
    }

    /**
     * A successful page with null data ends paging. A non-null page is appended to the rows. A
     * failure only closes the footer, so the user can pull up again.
     */
    override fun loadMoreFinish(isSuccess: Boolean, e: Throwable?, data: List<GoodsListBean>?) {
        if (isSuccess) {
            if (data == null) {
                layout_refresh.finishLoadMoreWithNoMoreData()
            } else {
                layout_refresh.finishLoadMore()
                mAdapter.addData(data)
            }
        } else {
            layout_refresh.finishLoadMore()
        }
    }

    /**
     * Runs after the first load, a pull-to-refresh or a retry. The refresh header and the dialog
     * are closed before the result is checked, and on failure the adapter keeps its previous rows.
     */
    override fun loadFinish(isSuccess: Boolean, e: Throwable?, data: List<GoodsListBean>?) {
        layout_refresh.finishRefresh()
        loadingDialog.hide()
        if (isSuccess) {
            // An empty first page clears the list and disables load-more. The empty-view state
            // then depends on the stored has_goods flag: 4 when it is true, and 2 when it is false
            // or absent.
            if (data == null || data.isEmpty()) {
                mAdapter.replaceData(emptyList())
                layout_refresh.setEnableLoadMore(false)
                val hasGoods = PrefsUtil.getInstance("CONFIG_INFO").getBoolean("has_goods", false)
                if (hasGoods) {
                    layout_empty.setState(4)
                } else {
                    layout_empty.setState(2)
                }
                // The post-good button opens the post screen only when handleVerifyType() returns
                // true.
                layout_empty.setListener(View.OnClickListener { view ->
                    if (view != null && view.id == R.id.btn_post_good && handleVerifyType()) {
                        PostGoodActivity.startAdd(this)
                    }
                })
            } else {
                // A non-empty first page replaces all rows and re-enables load-more, which an
                // earlier empty result may have switched off.
                mAdapter.replaceData(data)
                layout_refresh.setEnableLoadMore(true)
            }
        }
    }

    /**
     * 编辑商品状态
     */
    fun doEdit(goodsId: String?) {
        // Null or empty ids are ignored without showing the dialog. Otherwise the dialog is shown
        // before the status check is sent.
        if (goodsId != null && goodsId.isNotEmpty()) {
            loadingDialog.show()
            presenter.checkGoodsStatus(goodsId)
        }
    }

    /**
     * 点击重试重新设置状态
     */
    override fun onNoNetwork(loadType: Int) {
        // Ends the refresh animation and hides any dialog that a first load or retry showed. It
        // then switches the empty view to state 3 with a retry handler.
        layout_refresh.finishRefresh()
        loadingDialog.hide()
        layout_empty.setState(3)
        layout_empty.setListener(View.OnClickListener { v ->
            if (v != null && v.id == R.id.btn_retry) {
                layout_empty.setState(0)
                // A loadType of 0 repeats the full first-page load with the dialog. Any other
                // value retries the next page through autoLoadMore, which triggers the load-more
                // listener.
                if (loadType == 0) {
                    this.loadingDialog.show()
                    refresh()
                } else {
                    layout_refresh.autoLoadMore()
                }
            }
        })
    }

    override fun onFirstInvisible() {}

    override fun onInvisible() {}

    override fun onVisible() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_good_csz
    }
}
