/*
 * Shows the shop's coupon list with pull-to-refresh and load-more, handing fetching to
 * SalesPresenter and display to SalesAdapter. Refresh and load-more gestures call the presenter's
 * loadData, and the presenter answers through showCoupons, showEmpty or showNetworkError, each of
 * which ends the refresh layout's pending states. initView binds the adapter to the presenter's
 * listData, so later pages are shown by notifying a range instead of passing new items. initData
 * starts the first auto refresh once, and onResume refreshes only after that flag is set. The top
 * bar's add button opens AddCouponActivity after a permission check and a verification check.
 */
package com.prinonix.merchant.sales

import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.widget.Button
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.Coupon
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.verify.check.VerifyStatusChecker
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_sales.*

class SalesActivity : BaseActivity(),SalesContract.V {

    // Created lazily with this activity as its view; first used when initView binds the adapter to
    // its listData.
    val mPresenter by lazy { SalesPresenter(this) }

    // Set by initData just before the first auto refresh; onResume refreshes only while it is
    // true.
    var mFirstRefresh = false
    var btnAdd: Button? = null

    /**
     * 店铺优惠券适配器
     */
    val salesAdapter:SalesAdapter by lazy { SalesAdapter() }

    override fun getBarTitle(): String {
        return "营销管理"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sales
    }

    override fun isDarkBar(): Boolean {
        return true
    }

    /**
     * 加载空数据
     */
    override fun showEmpty(){
        // finishRefresh and finishLoadMore end the refresh and load-more states before the empty
        // view is shown.
        layout_refresh.finishRefresh()
        layout_refresh.finishLoadMore()
        //禁止刷新加载动画
        layout_refresh.setEnableLoadMore(false)

        layout_empty.setState(4)
    }

    /**
     * 网络请求失败
     */
    override fun showNetworkError(){
        layout_refresh.finishRefresh()
        layout_refresh.finishLoadMore()

        layout_empty.setState(3)
    }

    override fun initView() {
        super.initView()

        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = salesAdapter
        rv.layoutManager?.isAutoMeasureEnabled =true

        // Binds the adapter to the presenter's list; later pages depend on this, since showCoupons
        // only notifies a range for them.
        salesAdapter.setNewData(mPresenter.listData)
        salesAdapter.setOnItemClickListener { _, _, _ ->  }

        layout_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{

            override fun onRefresh(refreshLayout: RefreshLayout) {
                //刷新
                mPresenter.loadData(true)
            }

            // When there is no next page, loading ends right away and setNoMoreData(true) is set
            // instead of sending a request.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                //加载更多
                if(mPresenter.hasNextPage()){
                    mPresenter.loadData(false)
                }else{
                    layout_refresh.finishLoadMore()
                    layout_refresh.setNoMoreData(true)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Re-fetches the list on return to this screen, for example after adding a coupon, but
        // never before initData has run its first refresh.
        if(mFirstRefresh){
            //onResume需要刷新
            layout_refresh.autoRefresh()
        }
    }



    /**
     * 初始化标题栏
     */
    override fun initBar() {
        mTopBar = topbar
        // The button gets a generated view id, as it is added in code rather than from the layout.
        btnAdd = mTopBar?.addRightTextButton("添加", QMUIViewHelper.generateViewId())
        btnAdd?.setTextColor(Color.parseColor("#99ffffff"))
        btnAdd?.textSize=14f
        btnAdd?.setOnClickListener {

            // Without this permission a toast is shown and neither the verification check nor the
            // new screen is reached.
            val hadPermission = AccountManager().hasPermission("35")
            if(!hadPermission){
                ToastUtil.showToast("请联系管理员申请权限")
                return@setOnClickListener
            }
            //验证店铺权限
            val verifyChecker = VerifyStatusChecker()
            // A false result stops the click, so AddCouponActivity opens only when both checks
            // pass.
            if(!verifyChecker.handleVerifyType(this)){
                return@setOnClickListener
            }
            val intent = Intent(this, AddCouponActivity::class.java)
            // The presenter's hasCollect result is passed on under the extra key "hasCollect".
            intent.putExtra("hasCollect",mPresenter.hasCollect())
            startActivity(intent)
        }

    }

    override fun initData() {
        super.initData()

        // Guards against a second automatic refresh if initData runs again.
        if(!mFirstRefresh){
            mFirstRefresh = true
            layout_refresh.autoRefresh()
        }
    }

    override fun showCoupons(page: Int, data: MutableList<Coupon>?) {
        layout_empty.setState(0)
        // Page 1 replaces the adapter data and ends the refresh; a later page, say 10 items,
        // notifies 10 rows from mPresenter.lastIndex and ends load-more.
        if(1==page){
            salesAdapter.setNewData(data)
            layout_refresh.finishRefresh()
        }else{
            if(null!=data){
                salesAdapter.notifyItemRangeChanged(mPresenter.lastIndex, data.size)
                layout_refresh.finishLoadMore()
            }else{
                // A later page with null data ends both states so neither spinner stays shown.
                layout_refresh.finishRefresh()
                layout_refresh.finishLoadMore()
            }
        }
        // Checked after both first pages and later pages, so setNoMoreData(true) also covers a
        // first page that is already the last.
        if(!mPresenter.hasNextPage()){
            layout_refresh.setNoMoreData(true)
        }
    }


}
