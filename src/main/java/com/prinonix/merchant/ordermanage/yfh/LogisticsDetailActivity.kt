/*
 * Shows a shipment's tracking for one order: the carrier, the waybill number that can be copied,
 * and a timeline of trace rows. The companion `start` overloads pass either an order id or a ready
 * `LogisticsDetail`. On start, `initView` calls `loadData`, which uses the passed object or
 * fetches one by order id, then calls `fillUI`. `fillUI` fills the header, stores the waybill
 * number in `numStr` for the copy button, loads the adapter and picks either the list or the
 * `no_data` message.
 */
package com.prinonix.merchant.ordermanage.yfh

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.LogisticsDetail
import com.prinonix.merchant.api.body.LogisticsTrace
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.utils.ToastUtil
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.ClipboardUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_logistics_detail.*

class LogisticsDetailActivity : BaseActivity() {

    // Built lazily and attached to `rv_detail` in `loadData` before any `fillUI` call, so
    // `replaceData` updates the list on screen.
    val mAdapter by lazy {
        object :
            BaseQuickAdapter<LogisticsTrace, BaseViewHolder>(R.layout.item_logistics_detail) {
            override fun convert(helper: BaseViewHolder, item: LogisticsTrace) {
                with(helper) {

                    // Position 0 is the newest trace and gets the `view_last` marker. Every later
                    // row gets `view_normal`.
                    setGone(R.id.view_last, adapterPosition == 0)
                    setGone(R.id.view_normal, adapterPosition != 0)

                    // `setVisible` keeps the space when hiding, so the first row has no connector
                    // above it but keeps its layout.
                    setVisible(R.id.line_top, adapterPosition != 0)

                    // A null remark shows a fixed fallback text instead of an empty field.
                    setText(R.id.tv_remark, item.remark?.toString() ?: "运输中")
                    setText(R.id.tv_accept_station, item.acceptStation)
                    setText(R.id.tv_accept_time, item.acceptTime)

                    // The first row's texts are darker (#222222) and all others grey (#707070), so
                    // the latest step stands out.
                    val color = Color.parseColor(
                        if (adapterPosition == 0) {
                            "#222222"
                        } else {
                            "#707070"
                        }
                    )

                    setTextColor(R.id.tv_remark, color)
                    setTextColor(R.id.tv_accept_station, color)
                    setTextColor(R.id.tv_accept_time, color)

                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_logistics_detail
    }

    override fun getBarTitle(): String {
        return "物流详情"
    }

    override fun isDarkBar(): Boolean {
        return true
    }

    override fun initView() {
        super.initView()
        loadData()
        tv_copy.setOnClickListener {
            // `numStr` stays "" until `fillUI` runs, and becomes null if the detail has no
            // `logisticCode`. In both cases the copy is refused with a toast.
            if (numStr.isNullOrEmpty()) {
                ToastUtil.showToast("无运单号")
            } else {
                ClipboardUtil.copyText(numStr, applicationContext)
                ToastUtil.showToast("运单号已复制")
            }
        }
    }

    override fun initBar() {
        mTopBar = topbar
    }

    fun fillUI(data: LogisticsDetail?) {
        if (data == null) {
            return
        }
        // When the screen was opened with only a detail object, there is no `order_id` extra, but
        // `loadData` has already hidden this view.
        tv_order_id.text = "订单编号：" + intent.getStringExtra("order_id")
        tv_logistics_name.text = "物流公司：${data.shipperCode.let {
            if (it.isNullOrEmpty()) {
                ""
            } else {
                it
            }
        }}"

        tv_logistics_id.text = "运单号：${data.logisticCode.let {
            if (it.isNullOrEmpty()) {
                ""
            } else {
                it
            }
        }}"
        // Read later by the copy button, so the button works only after a detail has been shown.
        numStr = data.logisticCode

        // The adapter is filled even when the list is then hidden below.
        mAdapter.replaceData(data.traces ?: emptyList())

        // The trace list is hidden when there is nothing to show or the carrier is SF Express
        if ((data.traces.isNullOrEmpty() || data.state.contains("99")) ||
            (!data.shipperCode.isNullOrEmpty() &&
                    data.shipperCode!!.startsWith("顺丰"))
        ) {
            no_data.visibility = View.VISIBLE
            rv_detail.visibility = View.GONE

            // The carrier-prefix check is tested before the empty/state case. For example, no
            // traces plus a carrier name with that prefix shows the left-aligned carrier notice,
            // not the centered "no info" text.
            if (data.shipperCode.isNullOrEmpty().not() &&
                data.shipperCode!!.startsWith("顺丰")
            ) {
                no_data.text =
                    "此宝贝为顺丰承运，请您暂在顺丰官网自行查看，给您带来不便，敬请谅解！"
                no_data.gravity = Gravity.LEFT
                no_data.setTextColor(resources.getColor(R.color.c_fff88181))
            } else {

                no_data.text =
                    "暂无物流信息"
                no_data.gravity = Gravity.CENTER_HORIZONTAL
                no_data.setTextColor(resources.getColor(R.color.c_ffa0a0a0))
            }

        } else {
            no_data.visibility = View.GONE
            rv_detail.visibility = View.VISIBLE
        }


    }

    fun loadData() {
        val orderId = intent.getStringExtra("order_id")

        // With no order id, for example when started with a detail object, the order-number row is
        // hidden.
        if (orderId.isNullOrEmpty()) {
            tv_order_id.visibility = View.GONE
        }

        with(rv_detail) {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(this@LogisticsDetailActivity)
        }

        // A passed detail is shown directly with no network call. The request runs only when the
        // extra is absent or null.
        if (intent.hasExtra("data") && intent.getSerializableExtra("data") != null) {
            fillUI(intent.getSerializableExtra("data") as LogisticsDetail)
        } else {
            // The dialog is hidden again in both `onNext` and `onError`, so it does not stay up
            // after either outcome.
            loadingDialog.show()
            ApiServices()
                .merchantService.getLogisticsDetail(orderId)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<LogisticsDetail>>() {
                    override fun onNext(bean: BaseBean<LogisticsDetail>) {
                        loadingDialog.hide()
                        // A missing answer leaves the screen unfilled.
                        if (bean.data != null) {
                            fillUI(bean.data)
                        }

                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        super.onError(e)
                    }
                })
        }
    }

    companion object {
        fun start(context: Context?, orderId: String) {
            if (context != null) {
                val intent = Intent(context, LogisticsDetailActivity::class.java).apply {
                    putExtra("order_id", orderId)
                }
                context.startActivity(intent)
            }
        }

        /**
         * Puts the detail in as a serializable extra, which `loadData` reads back under the same
         * "data" key.
         */
        fun start(context: Context?, data: LogisticsDetail?) {
            if (context != null) {
                val intent = Intent(context, LogisticsDetailActivity::class.java).apply {
                    putExtra("data", data)
                }
                context.startActivity(intent)
            }
        }
    }

    // Holds the waybill number last shown by `fillUI`, for the copy action in `initView`.
    var numStr: String? = ""
}
