/*
 * Shows the logistics records of one order. start puts the order id in the "orderId" extra, and
 * initData reads it back and passes it to loadData. loadData runs the request on an IO thread and
 * shows a loading dialog until a response or an error arrives. A code of 200 hands the list to
 * showData, which either fills the adapter or switches the empty layout to state 1. Tapping a row
 * opens the detail screen only when that record has a tracking code, and ClickGuard drops taps it
 * does not allow.
 */
package com.prinonix.merchant.ordermanage.yfh

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.LogisticsDetail
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.utils.ClickGuard
import com.prinonix.merchant.utils.ToastUtil
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.BaseObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_logistics_list.*

/**
 * 物流列表界面
 *
 * @property orderId String
 * @property mAdapter LogisticsListAdapter
 */
class LogisticsListActivity : BaseActivity() {
    private val mAdapter by lazy { LogisticsListAdapter() }

    // Stays empty until initData copies the extra, and an empty value makes loadData stop with a
    // toast instead of calling the server.
    var orderId = ""

    override fun getLayoutId() = R.layout.activity_logistics_list

    override fun initView() {
        super.initView()
        rv.run {
            layoutManager = LinearLayoutManager(this@LogisticsListActivity)
            adapter = mAdapter
            layoutManager?.isAutoMeasureEnabled = true
            mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    // ClickGuard can veto a tap, so a rejected tap does nothing, not even the
                    // tracking-code check below.
                    if (!ClickGuard.canClick()) {
                        return
                    }
                    // Rows without a logisticCode, which the adapter labels as awaiting shipment,
                    // do not open the detail screen.
                    if (!mAdapter.data[position].logisticCode.isNullOrEmpty()) {
                        LogisticsDetailActivity.start(this@LogisticsListActivity, mAdapter.data[position])
                    }
                }
            }
        }
    }

    override fun initBar() {
        mTopBar = topbar_white
    }

    override fun isDarkBar(): Boolean {
        return false
    }


    override fun getBarTitle(): String {
        return "查看物流"
    }

    override fun initData() {
        super.initData()
        // Without the extra, orderId keeps its empty value and loadData below rejects it.
        if (intent.hasExtra("orderId")) {
            orderId = intent.getStringExtra("orderId")
        }
        loadData(orderId)
    }

    /**
     * 根据订单id加载物流列表
     */
    fun loadData(orderId: String?) {
        // Both null and empty ids are rejected before the loading dialog is shown, so no dialog is
        // left open on this path.
        if (orderId.isNullOrEmpty()) {
            ToastUtil.showToast("订单id错误，请稍后重试！")
            return
        }
        // Both onError and onNext dismiss the dialog, because either one can be the last callback
        // this observer gets for the request.
        loadingDialog.show()
        ApiServices().merchantService
                .getOrderLogisticsV3(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseListBean<LogisticsDetail>>() {
                    override fun onError(e: Throwable) {
                        loadingDialog.dismiss()
                        super.onError(e)
                    }

                    override fun onNext(t: BaseListBean<LogisticsDetail>) {
                        loadingDialog.dismiss()
                        // Only code 200 counts as success. Any other code leaves the current list
                        // as it is and shows msg only when it is non-empty.
                        if (200 == t.code) {
                            showData(t)
                        } else {
                            if (!t.msg.isNullOrEmpty()) {
                                ToastUtil.showToast(t.msg)
                            }
                        }
                    }
                })

    }


    fun showData(baseBean: BaseListBean<LogisticsDetail>?) {
        // A null list shows empty state 1. A non-null list, even an empty one, goes straight to
        // the adapter.
        if (baseBean?.data == null) {
            layout_empty.setState(1)
        } else {
            mAdapter.setNewData(baseBean.data)
        }
    }

    companion object {
        /**
         * A null context makes this a no-op, so the screen is not opened.
         */
        fun start(context: Context?, orderId: String) {
            if (context != null) {
                val intent = Intent(context, LogisticsListActivity::class.java)
                intent.putExtra("orderId", orderId)
                context.startActivity(intent)
            }
        }
    }
}
