/*
 * Shows the merchant's addresses from the server and lets the user edit, delete or mark one as
 * default; in return mode the user also picks one, which is sent back to the caller as an activity
 * result. initView reads the entry type, builds the adapter and starts the first loadData. Adding
 * or editing an address with a RESULT_OK result, setting a default, and deleting the last row all
 * reload the list through loadData, which rebuilds every row wrapper. The selection lives in two
 * places, each wrapper's selected flag and selectedBean; onItemClick keeps them in step, and
 * returnAddress falls back to the flags. Network calls subscribe on the io scheduler and deliver
 * on the main thread, so the callbacks may touch views.
 */
package com.prinonix.merchant.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.AddressBean
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.model.AddressBeanWrapper
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.utils.ToastUtil
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AddressListActivity : BaseActivity() {
    /**
     * Entry mode from the intent, TYPE_RETURN or TYPE_NORMAL. In return mode the confirm button,
     * footer and row check icons are shown, and the list keeps only addrTypeFlag "1" entries.
     */
    var type = TYPE_NORMAL
    /**
     * Address picked by a row tap. It stays null until a tap, and is cleared again when that
     * address is deleted. returnAddress then picks from the wrapper flags instead.
     */
    var selectedBean: AddressBean? = null

    lateinit var mAdapter: AddressListAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_address_list
    }

    override fun initView() {
        super.initView()

        type = intent.getIntExtra(ENTER_TYPE, TYPE_NORMAL)
        // The bar holding the return-address button is shown only in return mode.
        findViewById<LinearLayout>(R.id.layout_btn).visibility = if (type == TYPE_NORMAL) View.GONE else View.VISIBLE

        // Inflated with no parent. It is attached as the adapter footer only in return mode and is
        // unused otherwise.
        val footerView = LayoutInflater.from(this@AddressListActivity).inflate(R.layout.layout_footer_address_list,
                null,
                false)

        // The adapter gets the same type so convert can show or hide each row's check icon.
        mAdapter = AddressListAdapter(type)
        if (type == TYPE_RETURN) {
            mAdapter.addFooterView(footerView)
        }

        val rv: RecyclerView = findViewById(R.id.rv_address)
        rv.layoutManager = LinearLayoutManager(this@AddressListActivity)
        rv.adapter = mAdapter

        mAdapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }

        // Row child clicks reach here only for the ids registered through addOnClickListener in
        // convert. Each id is tested on its own.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_edit) {
                val wrapperBean = adapter.getItem(position) as AddressBeanWrapper
                AddressDetailActivity.start(this@AddressListActivity, wrapperBean.bean)
            }

            if (view.id == R.id.tv_delete) {
                // The position is passed along so a successful delete can remove the same row
                // without a reload.
                val id = mAdapter.getItem(position)!!.bean.id
                doDeleteAddrWrapper(id, position)
            }

            if (view.id == R.id.tv_set_default) {
                val wrapperBean = adapter.getItem(position) as AddressBeanWrapper
                doSetDefault(wrapperBean.bean)
            }
        }

        findViewById<SmartRefreshLayout>(R.id.layout_refresh)
                .setOnRefreshListener { loadData() }

        findViewById<QMUIRoundButton>(R.id.btn_return_address).setOnClickListener { v ->
            returnAddress()
        }

        // Only the first load shows the loading dialog. A pull-to-refresh calls loadData directly,
        // and both paths hide the dialog in loadData's callbacks.
        loadingDialog.show()
        loadData()
    }

    override fun getBarTitle(): String {
        // Depends on type, so it reads the return-address title only when the entry mode is
        // TYPE_RETURN.
        return if (type == TYPE_RETURN) "退货地址" else "地址信息"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code with RESULT_OK triggers a full reload. The returned data is ignored.
        if (resultCode == Activity.RESULT_OK) {
            loadingDialog.show()
            loadData()
        }
    }

    override fun initBar() {
        mTopBar = findViewById(R.id.topbar_white)
        // The add button opens the detail screen with no bean, as opposed to the edit path that
        // passes the row's bean.
        mTopBar?.addRightImageButton(R.drawable.add_black, QMUIViewHelper.generateViewId())?.let {
            it.setOnClickListener {
                AddressDetailActivity.start(this@AddressListActivity)
            }
        }
    }

    /**
     * Fetches the whole address list and replaces the adapter data. It also ends the refresh
     * animation, hides the loading dialog, and switches between the list and the empty layout.
     */
    fun loadData() {
        ApiServices()
                .merchantService
                .getAddressList()
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseListBean<AddressBean>>() {
                    override fun onNext(bean: BaseListBean<AddressBean>) {
                        findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishRefresh()
                        loadingDialog.hide()
                        if (bean.data != null && bean.data!!.isNotEmpty()) {
                            findViewById<RecyclerView>(R.id.rv_address).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE

                            // For example, with three server addresses of which only one has
                            // addrTypeFlag "1", return mode shows one row and normal mode shows
                            // all three.
                            val list = if (type == TYPE_RETURN) {
                                bean.data!!.filter { addr ->
                                    addr.addrTypeFlag == "1"
                                }.map { addr ->
                                    AddressBeanWrapper(addr)
                                }
                            } else {
                                bean.data!!.map { addr ->
                                    AddressBeanWrapper(addr)
                                }
                            }

                            // The first row is pre-checked so returnAddress has a default choice.
                            // selectedBean is left untouched here.
                            if (list.isNotEmpty()) {
                                list[0].selected = true
                            }
                            mAdapter.replaceData(list)

                            // The filtered list can be empty even when the server list is not. The
                            // tip then names return addresses in return mode and no type
                            // otherwise.
                            if (list.isEmpty()) {
                                findViewById<RecyclerView>(R.id.rv_address).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
                                val tip = if (type == TYPE_RETURN) "退货" else ""
                                findViewById<TextView>(R.id.tv_empty_tip).text =
                                        String.format("您还没有%s地址，请点击右上角添加", tip)
                            } else {
                                findViewById<RecyclerView>(R.id.rv_address).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
                            }
                        } else {
                            // A null or empty server list shows the empty layout without updating
                            // its tip text, so the tip keeps its layout default. The old rows are
                            // dropped, so a deleted address cannot be picked.
                            mAdapter.replaceData(listOf())
                            findViewById<RecyclerView>(R.id.rv_address).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
                        }
                    }

                    // On failure the list stays visible with its old rows rather than showing the
                    // empty layout. The base observer then handles the error.
                    override fun onError(e: Throwable) {
                        findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rv_address).visibility = View.VISIBLE
                        findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishRefresh()
                        loadingDialog.hide()
                        super.onError(e)
                    }
                })
    }

    private fun returnAddress() {
        if (selectedBean == null) {
            // Nothing picked yet: use the checked item, or the first one
            val isEmpty = mAdapter.data.isNullOrEmpty()
            // Takes the first wrapper whose selected flag is set. A wrapper is only looked up when
            // the adapter holds data.
            var wapper = if (isEmpty) null else mAdapter.data.find { bean ->
                bean.selected
            }
            if (wapper == null && !isEmpty) {
                // No flag set, for example after the pre-checked first row was deleted, so the
                // first row is used.
                wapper = mAdapter.getItem(0)
            }
            if (wapper != null) {
                selectedBean = wapper.bean
            }
        }

        if (selectedBean != null) {
            val intent = Intent()
            // The caller reads the chosen address from the "bean" extra in its onActivityResult.
            intent.putExtra("bean", selectedBean)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            // Reached only when the list is empty, so nothing could be chosen.
            ToastUtil.showToast("请选择一个地址")
        }
    }

    /**
     * Asks for confirmation first. Cancel only dismisses the dialog, while confirm starts the
     * delete request and then dismisses.
     */
    private fun doDeleteAddrWrapper(addrId: String, position: Int) {
        val action = QMUIDialogAction.ActionListener { dialog, _ -> dialog.dismiss() }
        QMUIDialog.MessageDialogBuilder(this)
                .setTitle("提示")
                .setMessage("确定要删除吗？")
                .addAction("取消", action)
                .addAction("确定") { dialog, index ->
                    doDeleteAddrInternal(addrId, position)
                    dialog.dismiss()
                }
                .create()
                .show()
    }

    /**
     * Sets the selected flag on the tapped row and clears it on every other row, then records that
     * row's bean. notifyDataSetChanged redraws all check icons. In normal mode the icons are
     * hidden, but the selection is still tracked.
     */
    fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val length = adapter.data.size
        for (i in 0 until length) {
            val addr = mAdapter.getItem(i)!!
            addr.selected = (i == position)
        }
        selectedBean = mAdapter.getItem(position)!!.bean
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Does nothing if the address is already the default. Otherwise the same bean object is
     * changed in place to addrDefault "1" and sent with addShopsAddress.
     */
    private fun doSetDefault(bean: AddressBean) {
        if (bean.addrDefault == "1") {
            return
        }

        loadingDialog.show()
        ApiServices()
                .merchantService
                .addShopsAddress(bean.apply { addrDefault = "1" })
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<Any>>() {
                    override fun onNext(bean: BaseBean<Any>) {
                        ToastUtil.showToast("操作成功")
                        // The reload hides the loading dialog shown above and redraws the default
                        // badges as the server now reports them.
                        loadData()
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        super.onError(e)
                    }
                })
    }

    /**
     * Deletes by id on the server and then updates the list locally.
     */
    private fun doDeleteAddrInternal(addrId: String, position: Int) {
        loadingDialog.show()
        ApiServices()
                .merchantService
                .deleteAddress(addrId)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<Any>>() {
                    override fun onNext(bean: BaseBean<Any>) {
                        loadingDialog.hide()
                        ToastUtil.showToast("删除成功")
                        // Dropping a stale selection makes returnAddress fall back to the row
                        // flags.
                        if (selectedBean?.id == addrId) selectedBean = null

                        // Removing the last row goes through a reload so the empty layout and tip
                        // appear. Otherwise only the row at the stored position is removed.
                        if (mAdapter.data.size == 1) {
                            loadData()
                        } else {
                            mAdapter.remove(position)
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        super.onError(e)
                    }
                })
    }

    /**
     * Binds each AddressBeanWrapper to item_address. It is an inner class, and its own type
     * property shadows the activity's field with the same value.
     */
    inner class AddressListAdapter(val type: Int) : BaseQuickAdapter<AddressBeanWrapper,
            BaseViewHolder>(R.layout.item_address) {
        override fun convert(helper: BaseViewHolder?, item: AddressBeanWrapper) {
            helper?.apply {
                // The check icon is visible only in return mode.
                setGone(R.id.checked, type == TYPE_RETURN)
                // addrTypeFlag "0" means a shipping address and "1" a return address. Any other
                // value also gets the plain shipping label. Either of the first two gains the
                // default suffix when addrDefault is "1".
                val isDeliver = item.bean.addrTypeFlag == "0"

                val addrTypeStr = if (isDeliver) {
                    if (item.bean.addrDefault == "1") {
                        "发货地址（默认）"
                    } else {
                        "发货地址"
                    }
                } else if (item.bean.addrTypeFlag == "1") {
                    if (item.bean.addrDefault == "1") {
                        "退货地址（默认）"
                    } else {
                        "退货地址"
                    }
                } else {
                    "发货地址"
                }
                setText(R.id.tv_addr_type, addrTypeStr)

                setText(R.id.name1, item.bean.addressee)
                setText(R.id.mobile, item.bean.addresseePhone)
                // The default badge is shown only when addrDefault is exactly "1".
                setGone(R.id.layout_is_default, item.bean.addrDefault == "1")

                // Joins province, city, area and district texts with single spaces, in that order.
                setText(R.id.address,
                        item.bean.provinceText
                                + " "
                                + item.bean.cityText
                                + " "
                                + item.bean.areaText
                                + " "
                                + item.bean.districtText)
                // The icon follows the wrapper's selected flag, which onItemClick and loadData
                // maintain.
                setImageResource(R.id.checked, if (item.selected) R.drawable.checked else R.drawable.unchecked)

                // Styles the set-default link by the address's state: a checked icon with blue
                // text for the default, an unchecked icon with grey text otherwise.
                val drawable = ContextCompat.getDrawable(mContext, if (item.bean.addrDefault != "1") R.drawable.check_no else R.drawable.checked)!!
                val tv = getView<TextView>(R.id.tv_set_default)
                tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                tv.setCompoundDrawablePadding(4)
                tv.setTextColor(Color.parseColor(if (item.bean.addrDefault != "1") "#b4b4b4" else "#29a3ff"))

                // Registers the three child views so their clicks reach the child click listener
                // set in initView.
                addOnClickListener(R.id.tv_edit)
                addOnClickListener(R.id.tv_delete)
                addOnClickListener(R.id.tv_set_default)
            }
        }
    }

    companion object {
        private val ENTER_TYPE = "enter_type"
        const val TYPE_RETURN = 0
        const val TYPE_NORMAL = 1

        /**
         * Opens the screen in return mode for a result, using TYPE_RETURN (0) as the request code.
         * A null activity is ignored.
         */
        fun start(activity: Activity?) {
            if (activity != null) {
                val intent = Intent(activity, AddressListActivity::class.java)
                intent.putExtra(ENTER_TYPE, TYPE_RETURN)
                activity.startActivityForResult(intent, TYPE_RETURN)
            }
        }

        /**
         * Same as the activity variant, but the result goes to the fragment.
         */
        fun start(fragment: Fragment?) {
            if (fragment != null) {
                val intent = Intent(fragment.context, AddressListActivity::class.java)
                intent.putExtra(ENTER_TYPE, TYPE_RETURN)
                fragment.startActivityForResult(intent, TYPE_RETURN)
            }
        }

        /**
         * Opens the screen in normal mode without expecting a result. A null context is ignored.
         */
        fun start(context: Context?) {
            if (context != null) {
                val intent = Intent(context, AddressListActivity::class.java)
                intent.putExtra(ENTER_TYPE, TYPE_NORMAL)
                context.startActivity(intent)
            }
        }
    }
}
