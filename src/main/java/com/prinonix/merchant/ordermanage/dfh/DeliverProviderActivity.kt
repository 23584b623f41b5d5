/*
 * Shows logistics providers in two lists, the shop's defaults and all providers, and hands the
 * tapped one back to the caller. start opens the screen for a result under REQUEST_CODE. initView
 * wires both lists and their clicks, then calls loadData. loadData fetches providers off the main
 * thread and fills both adapters from the response it keeps in mData. The select-default button
 * passes mData to DefaultDeliverProviderActivity, and a RESULT_OK from that screen triggers a
 * reload.
 */
package com.prinonix.merchant.ordermanage.dfh

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.DeliverProvider
import com.prinonix.merchant.api.body.DeliverProviderResultBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.qmuiteam.qmui.widget.QMUITopBar
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DeliverProviderActivity : BaseActivity() {

    /**
     * Holds the latest response and is null until the first load succeeds, so tapping
     * select-default before then passes null on.
     */
    var mData: DeliverProviderResultBody? = null

    /**
     * Each RecyclerView gets its own adapter instance; lazy creation happens on first use in
     * initView.
     */
    val defaultAdapter by lazy {
        MyAdapter()
    }

    val allAdapter by lazy {
        MyAdapter()
    }

    companion object {
        const val REQUEST_CODE = 31

        /**
         * With a null activity nothing is launched.
         */
        fun start(activity: Activity?) {
            if (activity != null) {
                val intent = Intent(activity, DeliverProviderActivity::class.java)
                activity.startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }

    class MyAdapter :
        BaseQuickAdapter<DeliverProvider, BaseViewHolder>(R.layout.item_single_select_buttom_dialog) {
        override fun convert(helper: BaseViewHolder, item: DeliverProvider?) {
            // A null item or name shows as empty text rather than failing.
            helper.setText(R.id.text, item?.logisName ?: "")
        }
    }

    override fun initView() {
        super.initView()

        findViewById<RecyclerView>(R.id.rv_default).apply {
            layoutManager = LinearLayoutManager(this@DeliverProviderActivity)
            adapter = defaultAdapter
            addItemDecoration(
                DividerItemDecoration(
                    this@DeliverProviderActivity,
                    DividerItemDecoration.VERTICAL
                )
            )
        }

        findViewById<RecyclerView>(R.id.rv_all).apply {
            layoutManager = LinearLayoutManager(this@DeliverProviderActivity)
            adapter = allAdapter
            addItemDecoration(
                DividerItemDecoration(
                    this@DeliverProviderActivity,
                    DividerItemDecoration.VERTICAL
                )
            )
        }

        // Returns the tapped provider's name under "result_name" and its code under "result_code"
        // with RESULT_OK, then closes; the cast relies on every item being a DeliverProvider.
        defaultAdapter.setOnItemClickListener { adapter, _, position ->
            setResult(
                RESULT_OK,
                Intent().apply {
                    putExtra(
                        "result_name",
                        (adapter.getItem(position) as DeliverProvider).logisName
                    )
                    putExtra("result_code", (adapter.getItem(position) as DeliverProvider).logisCode)
                }
            )
            finish()
        }

        // Same result as the default list, so any provider can be picked from here.
        allAdapter.setOnItemClickListener { adapter, _, position ->
            setResult(
                RESULT_OK,
                Intent().apply {
                    putExtra(
                        "result_name",
                        (adapter.getItem(position) as DeliverProvider).logisName
                    )
                    putExtra("result_code", (adapter.getItem(position) as DeliverProvider).logisCode)
                }
            )
            finish()
        }

        // Runs after both adapters are attached, so replaceData updates lists already on screen.
        loadData()

        findViewById<TextView>(R.id.tv_select_default)
            .setOnClickListener {
                DefaultDeliverProviderActivity.start(this@DeliverProviderActivity, mData)
            }

    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        //设置默认后，刷新默认快递列表
        if (requestCode == DefaultDeliverProviderActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // This reload also replaces mData, so the next select-default opens with the updated
            // defaults.
            loadData()
        }
    }

    override fun initBar() {
        mTopBar = findViewById<QMUITopBar>(R.id.topbar_white)
    }

    override fun getBarTitle(): String {
        return "合作物流（在线下单）"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_deliver_provider
    }

    fun loadData() {
        // Hidden again in both onNext and onError, so the dialog closes whether the request
        // succeeds or fails.
        loadingDialog.show()
        ApiServices().merchantService.getDeliverProviders()
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseObserver<BaseBean<DeliverProviderResultBody>>() {
                override fun onNext(t: BaseBean<DeliverProviderResultBody>) {
                    loadingDialog.hide()

                    mData = t.data
                    var defaultList = listOf<Int>()
                    //获取默认id
                    if (mData?.shopsLogis != null && mData?.shopsLogis?.isNotEmpty() == true
                    ) {
                        // shopsLogis is wrapped in brackets and parsed as a JSON array; for
                        // example, a value of 3,7 becomes [3,7] and yields ids 3 and 7.
                        defaultList = JSON.parseArray(
                            "[${mData?.shopsLogis}]",
                            Int::class.java
                        )
                    }
                    // When logistics is null, neither adapter is touched and both keep their
                    // previous rows.
                    if (mData?.logistics != null) {
                        allAdapter.replaceData(
                            mData?.logistics ?: listOf()
                        )
                        // With no default ids the default list is emptied, so a reload that
                        // removes every default shows none.
                        defaultAdapter.replaceData(
                            mData?.logistics!!.filter {
                                // Matches providers by id. A provider whose id is 7 appears in
                                // both lists, and a repeated id in defaultList adds no extra row
                                // because the filter walks logistics.
                                defaultList.contains(it.id)
                            }
                        )
                    }
                }

                // Hides the dialog before the base observer handles the error.
                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    super.onError(e)
                }
            })
    }

}
