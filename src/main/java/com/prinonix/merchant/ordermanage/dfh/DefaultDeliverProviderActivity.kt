/*
 * Lets the merchant pick up to five default logistics providers from a grid and saves the choice.
 * start passes the provider list and the saved default ids in the intent. initData turns them into
 * DeliverProviderBean items held in data. initView binds that list to a three-column grid and
 * flips an item's default flag on each tap. doSubmit sends the selected ids as one comma-joined
 * string, then returns RESULT_OK and closes. The adapter, the click handler and doSubmit all read
 * and change the same data list.
 */
package com.prinonix.merchant.ordermanage.dfh

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.DeliverProviderResultBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.model.DeliverProviderBean
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.utils.ToastUtil
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_default_deliver_provider.*

class DefaultDeliverProviderActivity : BaseActivity() {
    companion object {
        /**
         * Request code passed to startActivityForResult; RESULT_OK under this code means the save
         * succeeded.
         */
        const val REQUEST_CODE = 32

        /**
         * Does nothing when context is null; body travels under the "data" key, which initData
         * reads back with getSerializableExtra.
         */
        fun start(context: Activity?, body: DeliverProviderResultBody?) {
            if (context != null) {
                val intent = Intent(context, DefaultDeliverProviderActivity::class.java)
                intent.putExtra("data", body)
                context.startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }

    var data: List<DeliverProviderBean>? = null

    val mAdapter: BaseQuickAdapter<DeliverProviderBean, BaseViewHolder> by lazy {
        object: BaseQuickAdapter<DeliverProviderBean, BaseViewHolder>(R.layout.item_default_deliver_provider) {
            /**
             * Selected providers get white text on shape_round_corner_3 and the others grey text
             * on shape_round_corner_2, so every redraw shows the current default flag.
             */
            override fun convert(helper: BaseViewHolder, item: DeliverProviderBean?) {
                helper.setText(R.id.str, item?.name)
                if (item?.default!!) {
                    helper.setTextColor(R.id.str, Color.parseColor("#ffffff"))
                    helper.setBackgroundRes(R.id.str, R.drawable.shape_round_corner_3)
                } else {
                    helper.setTextColor(R.id.str, Color.parseColor("#707070"))
                    helper.setBackgroundRes(R.id.str, R.drawable.shape_round_corner_2)
                }
            }
        }
    }

    override fun initView() {
        super.initView()
        rv.apply {
            layoutManager = GridLayoutManager(this@DefaultDeliverProviderActivity, 3)
            adapter = mAdapter
        }.apply {
            mAdapter.setNewData(data)
            // Tapping a selected provider always clears it. Tapping an unselected one first counts
            // the current defaults and selects it only below the limit. For example, with 4
            // selected the count is 4 and it becomes the fifth; with 5 selected a toast is shown
            // and nothing changes.
            mAdapter.setOnItemClickListener { adapter, _, position ->
               val bean = data!![position]
                if (bean.default) {
                    bean.default = false
                } else {
                    val count = data?.filter {
                        it.default
                    }?.count() ?: 0
                    if (count < 5) {
                        bean.default = true
                    }
                    else {
                        ToastUtil.showToast("最多只能选择5家")
                    }
                }
               // The whole list is redrawn because the flag change alters the tapped item's
               // colors.
               adapter.notifyDataSetChanged()
            }
        }

        submit.setOnClickListener {
            doSubmit()
        }
    }

    override fun initBar() {
        mTopBar = topbar_white
    }

    override fun initData() {
        super.initData()
        val body = intent?.getSerializableExtra("data") as DeliverProviderResultBody?
        var defaultProvider: List<Int>? = null
        // shopsLogis holds the ids of the default providers, separated by commas
        val shopsLogis = body?.shopsLogis
        // Example: shopsLogis "3,7" becomes "[3,7]", which fastjson parses into the ids 3 and 7. A
        // null or empty value leaves the list empty, so no provider starts selected.
        if ( shopsLogis!= null && shopsLogis.isNotEmpty()) {
            defaultProvider = JSON.parseArray("[$shopsLogis]", Int::class.java)
        }
        if (defaultProvider == null) {
            defaultProvider = emptyList()
        }
        // Without logistics, data stays null: the list stays empty and doSubmit sends nothing, so
        // the saved defaults are kept.
        if (body?.logistics != null) {
            // Each provider stores its id as a string for submission and starts selected only if
            // its numeric id is among the parsed defaults.
            data = body.logistics!!.map {
               DeliverProviderBean(it.id.toString(), it.logisName,
                       defaultProvider.contains(it.id))
            }

        }
    }

    fun doSubmit() {
        val arr = ArrayList<String>()
        (data ?: return).forEach {
            if (it.default) {
                arr.add(it.id)
            }
        }

        loadingDialog.show()
        var codesStr = String()
        // Each id is followed by a comma, and the trailing one is cut off below: ids 3 and 7 give
        // "3,7," and then "3,7". With no selection an empty string is sent.
        if (arr.isNotEmpty()) {
            for (element in arr) {
                codesStr += "$element,"
            }
        }
        ApiServices().merchantService
                .setDefaultDeliverProviders(if (codesStr.isEmpty()) "" else codesStr.substring(0, codesStr.length - 1))
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<Any>>() {
                    override fun onNext(t: BaseBean<Any>) {
                        loadingDialog.hide()
                        ToastUtil.showToast("设置成功")
                        // RESULT_OK tells the caller, under REQUEST_CODE, that the defaults were
                        // saved; the activity then closes.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    // On failure the dialog is hidden and the screen stays open, so submit can be
                    // pressed again.
                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        super.onError(e)
                    }
                })
    }

    override fun getBarTitle(): String = "默认物流"

    override fun getLayoutId(): Int {
        return R.layout.activity_default_deliver_provider
    }
}
