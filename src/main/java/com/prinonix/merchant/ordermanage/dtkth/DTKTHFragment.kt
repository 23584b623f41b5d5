/*
 * Shows two paged lists of return and refund orders, one under the type key "JXZ" and one under
 * "ALL". Each list has its own refresh layout and empty view, and a two-tab bar whose labels carry
 * the counts switches between them. DTKTHPresenter does the loading: the fragment starts it with
 * refresh or loadData, gives it the current key through getOrderStatus, and gets results back
 * through the contract callbacks, which stop the refresh animations, notify the adapters and hide
 * the shared loading dialog. Row buttons copy the order id, open the refusal or detail screens,
 * start an agree flow that may first pick a return address, or open a group chat with the buyer.
 * Results from those screens arrive in onActivityResult, which reloads this list and tabs of the
 * host OrderManageActivity.
 */
package com.prinonix.merchant.ordermanage.dtkth

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.AddressBean
import com.prinonix.merchant.api.body.AgreeReturnBody
import com.prinonix.merchant.api.body.CheckAllReturnOrderList
import com.prinonix.merchant.api.body.CreateChatV2Body
import com.prinonix.merchant.base.LazyFragment
import com.prinonix.merchant.index.TabInfo
import com.prinonix.merchant.mine.AddressListActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.ordermanage.OrderManageActivity
import com.prinonix.merchant.ordermanage.adpter.DTKTHAdapter
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.view.EmptyView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.ClipboardUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.rong.imkit.RongIM

class DTKTHFragment : LazyFragment(), DTKTHContract.DTKTHContractView {
    override fun onVisible() {}

    override fun onInvisible() {}

    override fun onFirstInvisible() {}

    var title: String? = null
    /**
     * Set by doAgree and read later by doAgreeWithAddress, so the row being agreed to outlives the
     * trip to the address picker; returnId works the same way.
     */
    var orderGoodsId: String? = null
    var returnId: String? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_order_dtkth
    }

    lateinit var tab: CommonTabLayout
    lateinit var recyclerView: RecyclerView
    lateinit var layout_refresh: SmartRefreshLayout
    lateinit var layout_empty: EmptyView
    lateinit var recyclerView_all: RecyclerView
    lateinit var layout_refresh_all: SmartRefreshLayout
    lateinit var layout_empty_all: EmptyView
    /**
     * Created on first use with this fragment as its view, so the first access must come after the
     * view exists; initView's setNewData calls make that access.
     */
    val mPresenter: DTKTHPresenter by lazy { DTKTHPresenter(this) }
    private val mTabEntities = ArrayList<CustomTabEntity>()
    /**
     * The two adapters differ only in the key they are built with; both take their rows from the
     * presenter's lists in initView.
     */
    private val mAdapter: DTKTHAdapter by lazy { DTKTHAdapter("JXZ") }
    private val mAdapterAll: DTKTHAdapter by lazy { DTKTHAdapter("ALL") }
    /**
     * One listener is shared by both adapters, so it reads the row from whichever adapter fired
     * and casts it to CheckAllReturnOrderList.
     */
    val itemChildClickListener: BaseQuickAdapter.OnItemChildClickListener by lazy {
        object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val checkAllReturnOrderList = adapter.data[position] as CheckAllReturnOrderList
                when (view.id) {
                    //订单编号复制
                    R.id.order_number_tv -> {
                        checkAllReturnOrderList?.let {
                            ClipboardUtil.copyText("订单编号：" + it.orderId, context!!.applicationContext)
                            ToastUtil.showToast("订单编号已复制")
                        }
                    }
                    R.id.btn_refused -> {
                        // Refusing and agreeing both need permission "12"; without it only a toast
                        // is shown and nothing else happens.
                        if (!AccountManager().hasPermission("12")) {
                            ToastUtil.showToast("请联系管理员申请权限")
                        } else {
                            RefuseReasonActivity.startFromFragment(this@DTKTHFragment, checkAllReturnOrderList?.orderGoodsId ?: "", checkAllReturnOrderList.returnId)
                        }
                    }
                    R.id.btn_agree -> {
                        if (!AccountManager().hasPermission("12")) {
                            ToastUtil.showToast("请联系管理员申请权限")
                        } else {
                            doAgree(checkAllReturnOrderList)
                        }
                    }
                    R.id.dtkth_details_btn -> {
                        DTKTHDetailActivity.start(this@DTKTHFragment, checkAllReturnOrderList.returnId)
                    }
                    R.id.user_icon_imgv -> {
                        val createPerson = checkAllReturnOrderList.createPerson
                        if (createPerson.isNullOrEmpty()) {
                            ToastUtil.showToast("信息有误，无法联系买家")
                        } else {
                            // The dialog stays up until createChatGroup answers; onNext and
                            // onError both hide it.
                            loadingDialog.show()
                            val account = AccountManager()
                            val body = CreateChatV2Body()
                            body.joinId = account?.accountNo
                            body.memberId = checkAllReturnOrderList.createPerson
                            body.shopsId = account?.userId
                            body.shopsName = account?.shopName
                            ApiServices().merchantService
                                    .createChatGroup(body)
                                    .compose(ResponseTransformer())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : BaseObserver<BaseBean<String>>() {
                                        override fun onNext(t: BaseBean<String>) {
                                            loadingDialog.hide()
                                            // The server returns the chat group's id in data, and
                                            // it is opened with the buyer's name as the title.
                                            val groupId = t.data
                                            RongIM.getInstance().startGroupChat(activity, groupId, checkAllReturnOrderList.createPersonName)
                                        }

                                        override fun onError(e: Throwable) {
                                            loadingDialog.hide()
                                            super.onError(e)
                                        }

                                    })
                        }


                    }
                }
            }


        }
    }


    /**
     * Shown only after returnMoney succeeds; its button reloads the current tab before closing the
     * dialog.
     */
    private fun showReturnMoneyDialog() {
        val builder = QMUIDialog.MessageDialogBuilder(activity)
        builder.setTitle("提示").setMessage("退款申请已提交，请等待处理")
                .addAction("确定", object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog?, index: Int) {
                        refresh()
                        dialog?.dismiss()
                    }

                }).create().show()
    }


    /**
     * Recounts both tabs, resets the empty view of the tab named by currentType, then reloads from
     * the first page. With currentType "ALL", only layout_empty_all is reset.
     */
    fun refresh() {
        mPresenter.getTypeNumber()
        if (currentType == "JXZ") {
            layout_empty.setState(0)
        } else if (currentType == "ALL") {
            layout_empty_all.setState(0)
        }
        mPresenter.loadData(true)
    }

    /**
     * Any index other than 0 or 1 is ignored. Stopping the hidden layout's refresh keeps its
     * animation from staying stuck while it is out of view.
     */
    fun tabSwitch(index: Int) {
        if (index == 0) {
            // currentType must be set before refresh, because refresh picks which empty view to
            // reset from it.
            currentType = "JXZ"
            (layout_refresh.parent as View).visibility = View.VISIBLE
            (layout_refresh_all.parent as View).visibility = View.GONE
            layout_refresh_all.finishRefresh()
            loadingDialog.show()
            refresh()

        } else if (1 == index) {
            currentType = "ALL"
            (layout_refresh.parent as View).visibility = View.GONE
            (layout_refresh_all.parent as View).visibility = View.VISIBLE
            layout_refresh.finishRefresh()
            loadingDialog.show()
            if (mPresenter.mAllFirstLoad) {
                refresh()
            } else {
                refresh()
            }
        }

    }

    /**
     * Read through getOrderStatus, which the view contract exposes.
     */
    @Volatile
    private var currentType = "JXZ"

    override fun getOrderStatus(): String {
        return currentType
    }

    /**
     * The first tab loads only when the fragment is first shown, not when it is created.
     */
    override fun onFirstVisible() {
        tabSwitch(0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The loading shown by doAgree before the address picker opened ends with its answer;
        // agreeing with an address shows it again.
        if (requestCode == AddressListActivity.TYPE_RETURN) loadingDialog.hide()
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                AddressListActivity.TYPE_RETURN -> {
                    // The picker hands back the chosen address under "bean"; without it, or with a
                    // null extra, nothing is agreed.
                    val addressBean = data?.getSerializableExtra("bean") as AddressBean?
                    addressBean?.run {
                        doAgreeWithAddress(addressBean.id)
                    }
                }
                RefuseReasonActivity.REQUEST_CODE -> {
                    // Only the "JXZ" empty view is reset here, whichever tab is showing.
                    layout_empty.setState(0)
                    loadingDialog.show()
                    refresh()
                    // This cast needs the fragment to be hosted by OrderManageActivity; any other
                    // host throws a ClassCastException.
                    val activity = activity as OrderManageActivity
                    // Tab 5 of the host activity is reloaded after a result for request 56.
                    activity.refresh(5)
                }
                DTKTHDetailActivity.REQUEST_CODE -> {
                    layout_empty.setState(0)
                    loadingDialog.show()
                    refresh()
                    val activity = activity as OrderManageActivity
                    // Tab 2 and then tab 3 are reloaded on a result for request
                    // 55.
                    activity.refresh(2)
                    activity.refresh(3)
                }
            }
        }
    }

    /**
     * Called by doAgree after it has shown the loading dialog; both outcomes hide that dialog.
     */
    private fun doReturnMoney(returnId: String) {
        ApiServices().merchantService.returnMoney(returnId).compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<Any>>() {
                    override fun onNext(t: BaseBean<Any>) {
                        loadingDialog.hide()
                        showReturnMoneyDialog()
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        super.onError(e)
                    }

                })
    }

    /**
     * Uses the orderGoodsId and returnId stored by doAgree, so it must run after doAgree for the
     * same row; a null in either is sent as an empty string.
     */
    fun doAgreeWithAddress(addressId: String) {
        loadingDialog.show()
        val body = AgreeReturnBody()
        body.addressId = addressId
        body.orderGoodsId = orderGoodsId ?: ""
        body.returnId = returnId ?: ""
        body.shopId = AccountManager().userId
        ApiServices().merchantService.agreeReturn(body)
                .compose(ResponseTransformer()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        object : BaseObserver<BaseBean<Any>>() {
                            // The loading dialog is left showing here; loadDataBack, showEmpty and
                            // showNoNetwork each hide it.
                            override fun onNext(t: BaseBean<Any>) {
                                ToastUtil.showToast("操作成功")
                                refresh()
                            }

                            override fun onError(e: Throwable) {
                                loadingDialog.hide()
                                super.onError(e)
                            }

                        }
                )
    }

    /**
     * Rebuilds the tab labels with fresh counts. For example, jxzNumber 3 and allNumber 10 give
     * two entries formatted from dtkth_ongoing with 3 and dtkth_all with 10.
     */
    override fun setTypeNumber(jxzNumber: Int, allNumber: Int) {
        // Clearing first keeps the bar at two tabs; without it every count update would add two
        // more.
        mTabEntities.clear()
        val array = arrayOf(getString(R.string.dtkth_ongoing,
                jxzNumber), getString(R.string.dtkth_all,
                allNumber))
        for (i in array.indices) {
            mTabEntities.add(TabInfo(array[i], 0, 0))
        }
        tab.setTabData(mTabEntities)
    }

    /**
     * Turns off load-more as well as stopping both animations, so an empty list cannot be paged.
     */
    override fun showEmpty(type: String) {
        loadingDialog.hide()
        if (type == "JXZ") {
            layout_refresh.finishRefresh()
            layout_refresh.finishLoadMore()
            layout_refresh.setEnableLoadMore(false)
            layout_empty.setState(1)
        } else if (type == "ALL") {
            layout_refresh_all.finishRefresh()
            layout_refresh_all.finishLoadMore()
            layout_refresh_all.setEnableLoadMore(false)
            layout_empty_all.setState(1)
        }
    }

    /**
     * Page 1 redraws the whole list. Later pages only notify the range inserted at the
     * presenter's last index, because the new rows were appended to the shared list. A null list
     * on a later page adds no rows.
     */
    override fun loadDataBack(page: Int, type: String, list: MutableList<CheckAllReturnOrderList>?) {

        loadingDialog.hide()
        if (type == "JXZ") {
            if (1 == page) {
                mAdapter.notifyDataSetChanged()
                layout_refresh.finishRefresh()
            } else {
                list?.apply {
                    // The elvis branch runs only when list is null, because apply returns the
                    // non-null list. For example, a lastIndex of 20 and 10 new rows notify
                    // positions 20 to 29.
                    mAdapter.notifyItemRangeInserted(mPresenter.lastIndex, list!!.size)
                    layout_refresh.finishLoadMore()
                } ?: layout_refresh.run {
                    finishRefresh()
                    finishLoadMore()
                }
            }
            // When the presenter reports no further page, the footer switches to its no-more-data
            // state and stops asking for more.
            if (!mPresenter.hasNextPage()) {
                layout_refresh.setNoMoreData(true)
            }
        } else if (type == "ALL") {
            if (1 == page) {
                mAdapterAll.notifyDataSetChanged()
                layout_refresh_all.finishRefresh()
            } else {
                list?.apply {
                    mAdapterAll.notifyItemRangeInserted(mPresenter.lastIndexAll, list!!.size)
                    layout_refresh_all.finishLoadMore()
                } ?: layout_refresh_all.run {
                    finishRefresh()
                    finishLoadMore()
                }
            }
            if (!mPresenter.hasNextPageAll()) {
                layout_refresh_all.setNoMoreData(true)
            }
        }

    }

    override fun initView(view: View) {
        title = "待退款/退货"
        // Both tabs start with counts of 0 until setTypeNumber replaces them.
        tab = view.findViewById(R.id.tabLayout) as CommonTabLayout
        recyclerView = view.findViewById(R.id.recyclerView) as RecyclerView
        layout_refresh = view.findViewById(R.id.layout_refresh) as SmartRefreshLayout
        layout_empty = view.findViewById(R.id.layout_empty) as EmptyView
        recyclerView_all = view.findViewById(R.id.recyclerViewAll) as RecyclerView
        layout_refresh_all = view.findViewById(R.id.layout_refresh_all) as SmartRefreshLayout
        layout_empty_all = view.findViewById(R.id.layout_empty_all) as EmptyView

        val array = arrayOf(getString(R.string.dtkth_ongoing,
                0), getString(R.string.dtkth_all,
                0))
        for (i in array.indices) {
            mTabEntities.add(TabInfo(array[i], 0, 0))
        }
        tab.setTabData(mTabEntities)
        tab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                tabSwitch(position)
            }

            override fun onTabReselect(position: Int) {

            }
        })

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager?.isAutoMeasureEnabled = true
        recyclerView.isFocusableInTouchMode = false
        layout_empty.setViewBind(recyclerView)
        // The adapter is given the presenter's own list, and the range notifications in
        // loadDataBack rely on it being the list the presenter appends to.
        mAdapter.setNewData(mPresenter.listData)
        // Tapping a row anywhere outside its child buttons opens the detail screen for that
        // return.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val checkAllReturnOrderList = adapter.data[position] as CheckAllReturnOrderList
            DTKTHDetailActivity.start(this, checkAllReturnOrderList.returnId)
        }
        mAdapter.setOnItemChildClickListener(itemChildClickListener)

        layout_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // A pull-to-refresh recounts both tabs and reloads this list from the first page.
                mPresenter.getTypeNumber()
                layout_empty.setState(0)
                mPresenter.loadData(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // Load-more fetches only when the presenter reports another page; otherwise it
                // just marks the end.
                if (mPresenter.hasNextPage()) {
                    mPresenter.loadData(false)
                } else layout_refresh.setNoMoreData(true)
            }
        })
        // 全部
        recyclerView_all.layoutManager = LinearLayoutManager(activity)
        // The "ALL" list is wired up exactly like the first one, with its own list, empty view and
        // page checks.
        recyclerView_all.adapter = mAdapterAll
        recyclerView_all.layoutManager?.isAutoMeasureEnabled = true
        recyclerView_all.isFocusableInTouchMode = false
        layout_empty_all.setViewBind(recyclerView_all)
        mAdapterAll.setNewData(mPresenter.listDataAll)
        mAdapterAll.setOnItemClickListener { adapter, view, position ->
            val checkAllReturnOrderList = adapter.data[position] as CheckAllReturnOrderList
            DTKTHDetailActivity.start(this, checkAllReturnOrderList.returnId)
        }
        mAdapterAll.setOnItemChildClickListener(itemChildClickListener)
        layout_refresh_all.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                mPresenter.getTypeNumber()
                layout_empty_all.setState(0)
                mPresenter.loadData(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                if (mPresenter.hasNextPageAll()) {
                    mPresenter.loadData(false)
                } else layout_refresh_all.setNoMoreData(true)
            }
        })

    }

    /**
     * Saves the row's ids for doAgreeWithAddress and shows the loading dialog before branching.
     * For example, returnType "1" with returnStatus "1" opens the address picker, whose result
     * leads to doAgreeWithAddress. Any other returnStatus under returnType "1", and any row with
     * returnType "2", goes straight to returnMoney.
     */
    fun doAgree(item: CheckAllReturnOrderList) {
        orderGoodsId = item.orderGoodsId
        returnId = item.returnId
        loadingDialog.show()
        if (item.returnType == "1") {
            if (item.returnStatus == "1") {
                AddressListActivity.start(this)
            } else {
                doReturnMoney(item.returnId)
            }
        } else if (item.returnType == "2") {
            doReturnMoney(item.returnId)
        }
    }

    /**
     * Unlike showEmpty, this leaves load-more enabled and sets the empty view to state 3.
     */
    override fun showNoNetwork(type: String) {
        loadingDialog.hide()
        if (type == "JXZ") {
            layout_refresh.finishRefresh()
            layout_refresh.finishLoadMore()
            layout_empty.setState(3)
        } else if (type == "ALL") {
            layout_refresh_all.finishRefresh()
            layout_refresh_all.finishLoadMore()
            layout_empty_all.setState(3)
        }
    }

}
