/*
 * Shows a paged, pull-to-refresh list of goods and lets the user pick one item, which is sent back
 * to the calling screen as the activity result. The adapter is given the presenter's listData. The
 * presenter reports back through loadData, showEmpty or showNoNetwork, and this activity only
 * updates the adapter and the refresh and empty-state widgets. The current choice is kept in
 * lastCheck and mGoodsListBean, and a refresh clears both. The first load starts from autoRefresh
 * in initData, which runs the same onRefresh path as a manual pull.
 */
package com.prinonix.merchant.sales

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.GoodsListBean
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.utils.ClickGuard
import com.prinonix.merchant.utils.showToast
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_goods_select.*

class GoodsSelectActivity : BaseActivity(), GoodsSelectContract.V {

    val mPresenter: GoodsSelectPresenter by lazy { GoodsSelectPresenter(this) }
    val salesAdapter: GoodsSelectAdapter by lazy { GoodsSelectAdapter() }
    // Index of the row toggled most recently, or -1 when there is none. The checked flags are
    // stored on the beans themselves, so this index is what lets a click on another row uncheck
    // the previous one.
    private var lastCheck = -1
    // The chosen item, or null when nothing is checked. The submit button returns this value.
    var mGoodsListBean: GoodsListBean? = null

    // With an empty result, drop the rows a refresh cleared, stop both refresh and load-more
    // indicators and disable loading more before showing empty state 4.
    override fun showEmpty() {
        salesAdapter.notifyDataSetChanged()
        layout_refresh.finishRefresh()
        layout_refresh.finishLoadMore()
        layout_refresh.setEnableLoadMore(false)
        layout_empty.setState(4)

    }

    // On a network failure only the refresh and load-more indicators are stopped. The rows and the
    // load-more setting are left as they are, and empty state 3 is shown.
    override fun showNoNetwork() {
        layout_refresh.finishRefresh()
        layout_refresh.finishLoadMore()

        layout_empty.setState(3)
    }

    override fun initView() {
        super.initView()

        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = salesAdapter
        // The notify calls below pass no rows, so new rows reach the screen only through this
        // list.
        salesAdapter.setNewData(mPresenter.listData)

        salesAdapter.setOnItemClickListener { _, _, position ->
            if (ClickGuard.canClick()) {
                val bean = mPresenter.listData[position]
                //是否是新人专享  0是新人专享
                if (!bean.isNewEnjoy.isNullOrEmpty() && bean.isNewEnjoy == "0") {
                    showToast(this, "新人专享商品，不能创建优惠券！")
                    return@setOnItemClickListener
                }

                //商品是否有生效优惠券
                if (!bean.hasValidCoupon.isNullOrEmpty() && bean.hasValidCoupon == "1") {
                    showToast(this, "该商品已有生效中优惠券！")
                    return@setOnItemClickListener
                }

                // This keeps one choice at a time. For example, with row 2 checked, a click on row
                // 5 unchecks row 2 and checks row 5, and lastCheck becomes 5.
                if (lastCheck > -1 && lastCheck != position) {
                    mPresenter.listData[lastCheck].checked = false
                    salesAdapter.notifyItemChanged(lastCheck)
                }
                val oldChecked = mPresenter.listData[position].checked
                mPresenter.listData[position].checked = oldChecked.not()
                salesAdapter.notifyItemChanged(position)
                lastCheck = position
                // A second click on the checked row unchecks it and clears the choice. Otherwise
                // the clicked bean becomes the choice.
                mGoodsListBean = if (oldChecked)
                    null
                else
                    bean
            }
        }

        submit.setOnClickListener {
            // The caller receives result code 200 with the bean under "data". With nothing chosen,
            // the activity stays open and shows a toast.
            if (mGoodsListBean != null) {
                val intent = Intent(this, AddCouponActivity::class.java)
                intent.putExtra("data", mGoodsListBean)
                setResult(200, intent)
                finish()
            } else {
                showToast(this, "请选择添加商品")
            }
        }

        layout_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // Loads the next page while the presenter has one; otherwise no
            // more data is expected, so further loading is switched off.
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                if (mPresenter.hasNextPage()) {
                    mPresenter.loadData(false)
                    return
                }
                layout_refresh.setNoMoreData(true)
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // A refresh reloads the first page, drops the choice and turns load-more back on.
                lastCheck = -1
                mGoodsListBean = null
                mPresenter.loadData(true)
            }
        })
    }

    override fun initData() {
        super.initData()
        // autoRefresh fires onRefresh, which loads page 1 and resets the selection.
        layout_refresh.autoRefresh()
    }

    override fun initBar() {
        mTopBar = topbar_white
    }

    override fun loadData(page: Int, data: List<GoodsListBean>?) {
        com.orhanobut.logger.Logger.i("loadDataBack()" + page)
        // Any successful page resets the empty-state view to state 0.
        layout_empty.setState(0)
        // Page 1 replaces the whole list, so every row is redrawn and only the refresh indicator
        // needs stopping.
        if (1 == page) {
            salesAdapter.notifyDataSetChanged()
            layout_refresh.finishRefresh()
        } else {
            if (data != null) {
                // The rows appended after the presenter's lastIndex are inserted. For example,
                // with lastIndex 20 and 10 new items, rows 20 to 29 are inserted.
                salesAdapter.notifyItemRangeInserted(mPresenter.lastIndex, data.size)
                layout_refresh.finishLoadMore()
            } else {
                // A later page with null data inserts no rows and stops both indicators.
                layout_refresh.finishRefresh()
                layout_refresh.finishLoadMore()
            }
        }

        // This check runs after every page, so a result that fits in a single page turns off
        // load-more at once.
        if (mPresenter.hasNextPage().not()) {
            layout_refresh.setNoMoreData(true)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_select
    }

    override fun isDarkBar(): Boolean {
        return false
    }

    override fun getBarTitle(): String {
        return "商品选择"
    }

}
