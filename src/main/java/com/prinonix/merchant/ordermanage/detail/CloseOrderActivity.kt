/*
 * Screen for closing an order: it fetches close reasons from the server, shows them as a
 * single-choice list, and sends the chosen reason together with the order id taken from the
 * launching intent. On success it sets RESULT_OK and finishes. The companion start() opens it for
 * a result with REQUEST_CODE, so the calling fragment can react once the order is closed. A
 * loading dialog is shown for each request and hidden on both success and error.
 */
package com.prinonix.merchant.ordermanage.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.CLoseOrderReasonResultBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.model.ReasonWrapper
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.utils.ToastUtil
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CloseOrderActivity : BaseActivity() {

    /**
     * Read from the "order_id" extra in initData; it stays null if the extra is missing, which
     * submitReasonAndClose rejects.
     */
    var orderId: String? = null

    /**
     * Created lazily on first use; the checked row gets a blue text colour and the checked icon,
     * and every other row gets a dark text colour and the unchecked icon.
     */
    val mAdapter: BaseQuickAdapter<ReasonWrapper, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<ReasonWrapper, BaseViewHolder>(R.layout.item_single_check) {
            override fun convert(helper: BaseViewHolder?, item: ReasonWrapper?) {
                if (helper != null && item != null) {
                    helper.setText(R.id.reason, item.bean.reasonContent)
                    helper.setTextColor(R.id.reason, if (item.checked) Color.parseColor("#FF29A3FF") else Color.parseColor("#D9000000"))
                    helper.setImageResource(R.id.checked, if (item.checked) R.drawable.checked else R.drawable.unchecked)
                }
            }
        }
    }

    /**
     * Stays null until the user taps a reason; submitting needs it to be set.
     */
    var checkedReason: CLoseOrderReasonResultBody? = null

    override fun initView() {
        super.initView()

        val reasonRv = findViewById<RecyclerView>(R.id.rv)
        reasonRv.layoutManager = LinearLayoutManager(this)
        reasonRv.adapter = mAdapter
        reasonRv.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                // Keeps a single selection: only the tapped index is marked checked and every
                // other row is cleared. With four rows, tapping position 2 leaves only index 2
                // checked and stores its bean. The full refresh then redraws the cleared rows as
                // well.
                for (i in 0 until mAdapter.data.size) {
                    mAdapter.data[i].checked = i == position
                    if (i == position) {
                        checkedReason = mAdapter.data[i].bean
                    }
                }
                adapter.notifyDataSetChanged()

            }

        }
        findViewById<QMUIRoundButton>(R.id.submit).setOnClickListener { submitReasonAndClose() }

        // Called after the adapter is attached, so the fetched reasons have a list to appear in.
        loadData()

    }

    override fun initBar() {
        val topBar = findViewById<QMUITopBar>(R.id.topbar_white)
        mTopBar = topBar
    }

    override fun initData() {
        super.initData()
        orderId = intent.getStringExtra("order_id")
    }

    override fun getBarTitle(): String {
        return "关闭订单"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_close_order
    }

    /**
     * The order id is checked before the reason; each failed check shows a toast and returns
     * without sending a request.
     */
    private fun submitReasonAndClose() {


        if (orderId.isNullOrEmpty()) {
            ToastUtil.showToast("无效的订单号，请重新进入")
            return
        }
        if (checkedReason == null) {
            ToastUtil.showToast("请选择关闭原因")
            return
        }
        loadingDialog.show()
        // The checks above make both values non-null at this point; only the reason text is sent,
        // not the whole bean.
        ApiServices().merchantService.closeOrder(orderId!!, checkedReason!!.reasonContent)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<Any>>() {
                    override fun onNext(t: BaseBean<Any>) {
                        loadingDialog.hide()
                        ToastUtil.showToast("关闭订单成功")
                        // RESULT_OK reaches the fragment that called start(), together with
                        // REQUEST_CODE.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    // The dialog is hidden first, then BaseObserver's own error handling runs.
                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        super.onError(e)
                    }

                })
    }

    fun loadData() {
        loadingDialog.show()
        ApiServices().merchantService.getCloseOrderReasons()
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseListBean<CLoseOrderReasonResultBody>>() {
                    override fun onNext(t: BaseListBean<CLoseOrderReasonResultBody>) {
                        loadingDialog.hide()
                        // Each reason is wrapped unchecked in ReasonWrapper, and the result
                        // replaces whatever the list held before.
                        mAdapter.replaceData(t.data!!.map { ReasonWrapper(it) })
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        super.onError(e)
                    }

                })
    }

    companion object {
        /**
         * Passed to startActivityForResult so the caller can tell this screen's result from
         * others.
         */
        const val REQUEST_CODE = 21

        /**
         * With a null fragment nothing is launched.
         */
        fun start(fragment: Fragment?, orderId: String) {
            if (fragment != null) {
                val intent = Intent(fragment.context, CloseOrderActivity::class.java)
                intent.putExtra("order_id", orderId)
                fragment.startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }
}
