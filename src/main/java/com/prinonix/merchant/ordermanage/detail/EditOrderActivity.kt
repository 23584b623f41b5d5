/*
 * Lets a seller change the per-item prices and the shipping fee of an order, preview the new
 * totals while typing, and submit the change. The order arrives as the serializable "bean" extra
 * put by start(); initData reads it and fillUI fills the goods list and a footer holding the fee
 * switch, fee field and total labels. Price edits arrive as event-bus events that update the
 * wrapped items and the totals, while the fee field and switch refresh the totals themselves.
 * doSubmit checks the prices, posts an EditOrderBody, and on success returns RESULT_OK to the
 * starting fragment and closes.
 */
package com.prinonix.merchant.ordermanage.detail

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.EditOrderBody
import com.prinonix.merchant.api.body.EditOrderGoodsDto
import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.model.EditOrderFocusEvent
import com.prinonix.merchant.model.EditOrderPriceChangedEvent
import com.prinonix.merchant.model.TorderGoodsWrapper
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.utils.PriceInputFilter
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.utils.add2
import com.prinonix.merchant.utils.formatMoney
import com.prinonix.merchant.utils.getImageBaseUrl
import com.prinonix.merchant.utils.getLoadingRequestOptions
import com.prinonix.merchant.utils.multiply2
import com.prinonix.merchant.utils.subtract2
import com.suke.widget.SwitchButton
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_edit_order.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditOrderActivity : BaseActivity() {
    /**
     * Created lazily on first use; binds each wrapped order item to a row and writes the item's
     * newPrice into the row's price field, so the field shows the stored edit when a row is
     * rebound.
     */
    val mAdapter by lazy {
        object : BaseQuickAdapter<TorderGoodsWrapper, EditOrderViewHolder>(R.layout.item_edit_order_good_info) {
            override fun convert(helper: EditOrderViewHolder, item: TorderGoodsWrapper) {
                Glide.with(mContext).load(getImageBaseUrl(item.bean.picUrl))
                        .apply(getLoadingRequestOptions())
                        .into(helper.getView<ImageView>(R.id.iv_product_image))
                helper.setText(R.id.tv_product_name, item.bean.goodsName)

                var properties = ""
                // When the first ';' comes after the first character, every ';' becomes a line
                // break, so "color:red;size:L" is shown on two lines; with no ';' or a leading ';'
                // the text is shown unchanged.
                if (!item.bean.goodsProperties.isNullOrEmpty()) {
                    val index = item.bean.goodsProperties.indexOf(";")
                    if (index > 0) {
                        properties = if (index != item.bean.goodsProperties.length) {
                            item.bean.goodsProperties.replace(";", "\n")
                        } else {
                            item.bean.goodsProperties.substring(0, item.bean.goodsProperties.length - 1)
                        }
                    } else {
                        properties = item.bean.goodsProperties
                    }
                }

                helper.setText(R.id.tv_props, properties)
                helper.setText(R.id.tv_price, "¥ ${item.bean.price}")
                helper.setText(R.id.tv_count, "x${item.bean.amount}")
                //init data
                (helper.getView<EditText>(R.id.et_new_price)).setText(item.newPrice)
            }
        }
    }

    /**
     * Footer views, not part of the activity layout; they are assigned in initView before fillUI
     * writes to them.
     */
    lateinit var sb_no_trans: SwitchButton
    lateinit var et_trans_price: EditText

    lateinit var tv_detail_total_price: TextView
    lateinit var tv_total_price: TextView

    private fun doSubmit() {
        // The do/while(false) with the submit label gives a block that the break statements can
        // leave.
        submit@ do {
            val newPrice = getFinalNewPrice()
            val transPrice = getNewTransPrice()
            when {
                // Must come before the general negative check, since -2 is also below zero and
                // would otherwise get the generic message.
                newPrice == -2.0 -> ToastUtil.showToast("价格不能小于0")
                newPrice < 0 -> {
                    ToastUtil.showToast("请输入正确的价格")
                    break@submit
                }
                transPrice < 0 -> {
                    ToastUtil.showToast("请输入正确的邮费")
                    break@submit
                }
                else -> {
                    loadingDialog.show()

                    val body = EditOrderBody()
                    body.fare = transPrice.toString()
                    body.freeFare = if (sb_no_trans.isChecked) "1" else "0"
                    body.orderId = bean!!.orderId
                    // Total is goods plus fee, e.g. goods 29.0 and fee 8.0 send "37.0"; a
                    // free-shipping order sends fee 0.0.
                    body.totalMoney = add2(newPrice, transPrice).toString()
                    val list = mutableListOf<EditOrderGoodsDto>()
                    mAdapter.data.forEach {
                        // Each item sends its edited price, or its original price when the edit is
                        // empty.
                        val p = if (it.newPrice.isNotEmpty()) {
                            it.newPrice.toDouble()
                        } else {
                            it.bean.price.toDouble()
                        }
                        val dto = EditOrderGoodsDto()
                        dto.goodsPrice = p.toString()
                        dto.orderGoodsId = it.bean.id
                        list.add(dto)
                    }

                    body.editOrderGoodsDtos = list

                    ApiServices().merchantService.editStayPayOrder(body)
                            .compose(ResponseTransformer())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : BaseObserver<BaseBean<Any>>() {
                                override fun onNext(bean: BaseBean<Any>) {
                                    loadingDialog.hide()
                                    ToastUtil.showToast("操作成功")
                                    // The starting fragment receives RESULT_OK under REQUEST_CODE
                                    // and can react to the edited order.
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }

                                override fun onError(e: Throwable) {
                                    loadingDialog.hide()
                                    // Hides the loading dialog first, then leaves error handling
                                    // to BaseObserver.
                                    super.onError(e)
                                }
                            })
                }
            }
        } while (false)
    }

    /**
     * Goods subtotal for the live preview: amount times price for each item, summed with
     * add2/multiply2, where an empty edit falls back to the original price. Amount 2 at 10.5 plus
     * amount 1 edited to "8" gives 29.0. Edited prices are not range-checked here.
     */
    private fun getChangedNewPrice(): Double {
        var totalPrice = 0.0
        mAdapter.data.forEach {
            val p = if (!it.newPrice.isNullOrEmpty()) {
                it.newPrice.toDouble()
            } else {
                it.bean.price.toDouble()
            }

            totalPrice = add2(totalPrice, multiply2(it.bean.amount.toDouble(), p))
        }
        return totalPrice
    }

    /**
     * Same sum as getChangedNewPrice but validated: returns -2.0 as soon as an edited price is
     * zero or below, and -1.0 when an edit does not parse or no order is loaded. Because forEach
     * is inline, each return leaves the whole function. Original prices are not checked.
     */
    private fun getFinalNewPrice(): Double {
        if (bean != null) {
            var total = 0.0
            mAdapter.data.forEach {
                val p = if (it.newPrice.isNotEmpty()) {
                    try {
                        val pp = it.newPrice.toDouble()
                        if (pp <= 0) {
                            return -2.0
                        }
                        pp
                    } catch (e: Exception) {
                        return -1.0
                    }
                } else {
                    it.bean.price.toDouble()
                }
                total = add2(total, multiply2(it.bean.amount.toDouble(), p))
            }
            return total
        }
        return -1.0
    }

    /**
     * Fee for the preview: 0.0 under free shipping, otherwise the parsed field, or -1.0 when it is
     * blank or not a number.
     */
    private fun getImmutableNewTransPrice(): Double {
        if (sb_no_trans.isChecked) return 0.0
        return et_trans_price.text.toString().toDoubleOrNull() ?: -1.0
    }

    private fun getNewTransPrice(): Double {
        if (sb_no_trans.isChecked) return 0.0
        return if (et_trans_price.text.toString().isNotEmpty()) {
            try {
                et_trans_price.text.toString().toDouble()
            } catch (e: Exception) {
                -1.0
            }
        } else {
            -1.0
        }
    }

    /**
     * Runs on the main thread, since it touches views; it takes Any and dispatches on the event
     * type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEventBus(event: Any) {
        if (event is EditOrderPriceChangedEvent) {
            // Stores the edited text on the wrapped item so later sums and rebinding use it.
            mAdapter.getItem(event.position)!!.newPrice = event.price
            val mtp = getChangedNewPrice()
            val ntp = getImmutableNewTransPrice()
            // Any negative part blanks both total labels instead of showing a wrong sum.
            if (mtp < 0 || ntp < 0) {
                tv_detail_total_price.text = ""
                tv_total_price.text = ""
            } else {
                tv_detail_total_price.text = "${formatMoney(mtp)}+${formatMoney(ntp)}（商品价格+邮费）"
                tv_total_price.text = "¥${formatMoney(add2(mtp, ntp))}"
            }
        } else if (event is EditOrderFocusEvent) {
            // Scrolls to the row whose price field gained focus.
            this@EditOrderActivity.rv_goods.scrollToPosition(event.position)
        }
    }

    override fun initView() {
        super.initView()
        val footerView = View.inflate(this, R.layout.layout_bottom_edit_order, null)
        sb_no_trans = footerView.findViewById(R.id.sb_no_trans)
        et_trans_price = footerView.findViewById(R.id.et_trans_price)
        tv_detail_total_price = footerView.findViewById(R.id.tv_detail_total_price)
        tv_total_price = footerView.findViewById(R.id.tv_total_price)
        // The footer scrolls with the list as its last row.
        mAdapter.setFooterView(footerView)
        et_trans_price.filters = arrayOf(PriceInputFilter())
        sb_no_trans.setOnCheckedChangeListener { view, isChecked ->
            et_trans_price.isEnabled = !view.isChecked
        }
        // Must follow the footer lookups, since fillUI writes to the lateinit footer views.
        fillUI()
        submit.setOnClickListener {
            doSubmit()
        }

        // Added after fillUI sets the fee text, so that initial text does not recompute the totals
        // and the order's own totals stay shown.
        et_trans_price.addTextChangedListener(NewPriceWatcher())
        // Toggling also recomputes totals, here using the validated goods sum, so a zero, negative
        // or unparsable edited price blanks the totals.
        sb_no_trans.setOnCheckedChangeListener { view, isChecked ->
            et_trans_price.isEnabled = !view.isChecked

            val ftp = getFinalNewPrice()
            val ntp = getNewTransPrice()
            if (ftp < 0 || ntp < 0) {
                tv_detail_total_price.text = ""
                tv_total_price.text = ""
            } else {
                tv_detail_total_price.text = "${formatMoney(ftp)}+${formatMoney(ntp)}（商品价格+邮费）"
                tv_total_price.text = "¥ ${formatMoney(add2(ftp, ntp))}"
            }
        }

        // Sets the field's enabled state from the switch value that fillUI has just set.
        et_trans_price.isEnabled = !sb_no_trans.isChecked
    }

    override fun initBar() {
        mTopBar = topbar_white
    }

    /**
     * The order being edited; null when the "bean" extra is absent, which leaves fillUI doing
     * nothing and makes getFinalNewPrice return -1.0.
     */
    var bean: SearchOrderBySellerResponseList? = null

    override fun initData() {
        super.initData()
        bean = intent.getSerializableExtra("bean") as SearchOrderBySellerResponseList?
    }

    fun fillUI() {
        bean?.let {
            rv_goods.layoutManager = LinearLayoutManager(this@EditOrderActivity)
            rv_goods.adapter = mAdapter
            rv_goods.layoutManager?.isAutoMeasureEnabled = true
            mAdapter.bindToRecyclerView(rv_goods)
            // Each item is wrapped together with its own price, which then seeds its row's price
            // field.
            mAdapter.replaceData(it.torderGoodsList.map {
                TorderGoodsWrapper(it, it.price)
            })
            // Free shipping is switched on exactly when the order's fare is 0.0.
            sb_no_trans.isChecked = it.totalFare == 0.0
            et_trans_price.setText(it.totalFare.toString())

            // The goods subtotal is derived as totalNum minus totalFare: totalNum 58.0 with fare
            // 8.0 shows 50 plus 8 and a total of 58.
            tv_detail_total_price.text = "${formatMoney(subtract2(it.totalNum, it.totalFare))}+${formatMoney(it.totalFare)}（商品价格+邮费）"
            tv_total_price.text = "¥ ${formatMoney(it.totalNum)}"
        }
    }

    /**
     * Refreshes the totals on each change to the fee field; an empty field parses as -1.0 and
     * blanks them.
     */
    inner class NewPriceWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val mtp = getChangedNewPrice()
            val ntp = getNewTransPrice()
            if (mtp < 0 || ntp < 0) {
                tv_detail_total_price.text = ""
                tv_total_price.text = ""
            } else {
                tv_detail_total_price.text = "${formatMoney(mtp)}+${formatMoney(ntp)}（商品价格+邮费）"
                tv_total_price.text = "¥ ${formatMoney(add2(mtp, ntp))}"
            }
        }
    }

    override fun getBarTitle(): String {
        return "改价/改邮"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_order
    }

    companion object {
        /**
         * Does nothing when the fragment is null; the result goes back to that fragment with
         * REQUEST_CODE.
         */
        fun start(fragment: Fragment?, order: SearchOrderBySellerResponseList) {
            fragment?.let {
                val intent = Intent(it.context, EditOrderActivity::class.java)
                intent.putExtra("bean", order)
                it.startActivityForResult(intent, REQUEST_CODE)
            }
        }

        const val REQUEST_CODE = 23
    }
}
