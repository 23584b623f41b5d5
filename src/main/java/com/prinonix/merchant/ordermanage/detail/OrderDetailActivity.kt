/*
 * Shows one order's full details to the merchant and lets them act on it. The two companion
 * starters pass `order_id` and `order_status` extras. `onResume` calls `refreshData`, which shows
 * the loading dialog and asks the presenter for the detail. The result arrives in
 * `showOrderDetail`, which hides the dialog, fills every view and builds the goods list. It also
 * wires the contact-buyer chat button and replaces the options fragment with a fresh one. When a
 * child screen returns OK, `onActivityResult` finishes this screen with OK as well.
 */
package com.prinonix.merchant.ordermanage.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.text.TextUtils
import android.view.View

import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.AddressBean
import com.prinonix.merchant.api.body.CreateChatV2Body
import com.prinonix.merchant.api.body.QueryOrderDetail
import com.prinonix.merchant.api.body.TorderGoods
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.ordermanage.adpter.GoodsAdapter
import com.prinonix.merchant.ordermanage.dfh.DeliverActivity
import com.prinonix.merchant.ordermanage.dpj.CommentActivity
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.formatMoney
import com.prinonix.merchant.utils.ToastUtil
import com.google.gson.Gson
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.DateUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.rong.imkit.RongIM
import kotlinx.android.synthetic.main.activity_order_detail.*

class OrderDetailActivity : BaseActivity(), OrderDetailContract.OrderDetailView {

    // Most recent detail given to showOrderDetail; stays null until the first callback, or if that
    // callback passes null.
    var detailBean: QueryOrderDetail? = null
    // Created on first use, which is the first refreshData call from onResume.
    val presenter: OrderDetailPresenter by lazy { OrderDetailPresenter(this) }
    // Status labels indexed by the numeric status computed in showOrderDetail, so every status
    // value reached there must be a valid index into this array.
    val orderStatus: Array<String> by lazy { application.resources.getStringArray(R.array.array_order_status) }
    // Status string taken from the launching intent; re-read on every refreshData. It picks the
    // query variant and can override the displayed status.
    var orderStatusFromUp: String = "-1"//传入的订单状态

    override fun initView() {
        super.initView()

    }

    // Only RESULT_OK is handled. For each of the four request codes, this screen finishes and
    // passes OK back. A cancel or an unknown code leaves the screen open, and onResume reloads it.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            //以下请求成功返回时关闭页面并回传结果
            when (requestCode) {
                CloseOrderActivity.REQUEST_CODE -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                EditOrderActivity.REQUEST_CODE -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                DeliverActivity.REQUEST_CODE -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                CommentActivity.REQUEST_CODE -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * 每次回到页面时刷新订单详情
     */
    override fun onResume() {
        super.onResume()
        // Runs on first display and on every return from another screen, so the detail is always
        // re-queried rather than cached.
        refreshData()
    }

    override fun initBar() {
        this.mTopBar = topbar
    }

    fun refreshData() {
        loadingDialog.show()
        // Both extras are expected to be set by startFromActivity or startFromFragment.
        val orderId = intent.getStringExtra("order_id")
        orderStatusFromUp = intent.getStringExtra("order_status")
        // Incoming status "8" sends "4" as the second query argument, "9" sends "NOTFAIL", and any
        // other status uses the presenter's default.
        if ("8" == orderStatusFromUp) {
            presenter.loadOrderDetail(orderId, "4")
        } else if ("9" == orderStatusFromUp) {
            presenter.loadOrderDetail(orderId, "NOTFAIL")
        } else {
            presenter.loadOrderDetail(orderId)
        }
    }

    override fun showOrderDetail(detail: QueryOrderDetail?) {
        loadingDialog.hide()

        this.detailBean = detail
        detail?.apply {
            // The incoming "3" and "P2" override the server status with 3 and 10; otherwise the
            // server orderStatus is parsed, and null gives 0. Example: launched with "P2", the
            // label index and the fragment's status are both 10, whatever the server returns.
            var status = when (orderStatusFromUp) {
                "3" ->
                    3
                "P2" ->
                    10
                else -> orderStatus?.toInt() ?: 0
            }
            // The group-buy marker shows only when assembleId is non-empty; the P2 branch below
            // hides it again.
            if (assembleId.isNullOrEmpty()) {
                order_pingou_imgv.visibility = View.GONE
            } else {
                order_pingou_imgv.visibility = View.VISIBLE
            }
            order_status.text = this@OrderDetailActivity.orderStatus[status]
            // These branches test the server's status prefix, not the computed int. The first
            // matching prefix sets the tip text and the icon. Countdown tips are written only when
            // handleOrderRemainTime is non-null and at least 0; otherwise order_tip keeps its
            // earlier text.
            if (this.orderStatus?.startsWith("1") == true) {
                val lTime = handleOrderRemainTime
                if (lTime != null && lTime >= 0) {
                    order_tip.text = "${DateUtils.formatDurationFull(lTime)}后订单将自动关闭"
                }
                order_status_imgv.setImageDrawable(this@OrderDetailActivity.resources.getDrawable(R.drawable.daifukuan))
            } else if (this.orderStatus?.startsWith("2") == true) {
                order_tip.text = "等待商家发货"
                order_status_imgv.setImageDrawable(this@OrderDetailActivity.resources.getDrawable(R.drawable.daifahuo))
            } else if (this.orderStatus?.startsWith("3") == true) {
                val lTime = handleOrderRemainTime
                if (lTime != null && lTime >= 0) {
                    order_tip.text = "${DateUtils.formatDurationFull(lTime)}后自动确认收货"
                }
                order_status_imgv.setImageDrawable(this@OrderDetailActivity.resources.getDrawable(R.drawable.yifahuo))
            } else if (this.orderStatus?.startsWith("4") == true) {
                // Completed orders show the order number instead of a countdown.
                order_tip.text = getString(R.string.dzf_order_number, orderId)
                order_status_imgv.setImageDrawable(this@OrderDetailActivity.resources.getDrawable(R.drawable.jiaoyichenggong))
            } else if (this.orderStatus?.startsWith("8") == true) {
                order_tip.text = getString(R.string.dzf_order_number, orderId)
                order_status_imgv.setImageDrawable(this@OrderDetailActivity.resources.getDrawable(R.drawable.jiaoyiguanbi))
            } else if (this.orderStatus?.startsWith("9") == true) {
                val lTime = handleOrderRemainTime
                if (lTime != null && lTime >= 0) {
                    order_tip.text = "${DateUtils.formatDurationFull(lTime)}后系统自动好评"
                }
                order_status_imgv.setImageDrawable(this@OrderDetailActivity.resources.getDrawable(R.drawable.daipingjia))
            } else if (this.orderStatus?.startsWith("P2") == true) {
                val lTime = handleOrderRemainTime
                if (lTime != null && lTime >= 0) {
                    // Only the P2 branch uses the compact duration format.
                    order_tip.text = "${DateUtils.formatDurationCompact(lTime)}后订单将自动关闭"
                }
                order_pingou_imgv.visibility = View.GONE
                order_status_imgv.setImageDrawable(this@OrderDetailActivity.resources.getDrawable(R.drawable.details_wait))
            }

            // temporaryAddress is turned into a string and parsed as AddressBean JSON. Any failure
            // is swallowed, and the address views keep their previous text.
            if (detail.temporaryAddress != null) {
                try {
                    val addressBean = Gson().fromJson(detail.temporaryAddress.toString(), AddressBean::class.java)
                    address_name_tv.text = "${addressBean.addressee} ${addressBean.addresseePhone}"
                    address_detail_tv.text = "${addressBean?.provinceText} ${addressBean?.cityText} ${addressBean?.areaText} ${addressBean?.districtText}"
                } catch (e: Exception) {

                }
            }

            // With no buyer id it shows a toast. Otherwise it creates a chat group from the
            // merchant's account number, the buyer id and the shop id and name. The returned data
            // is used as the group id for a RongIM group chat titled with the buyer's name.
            iv_contact_person.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (detail.createPerson.isNullOrEmpty()) {
                        ToastUtil.showToast("信息有误，无法联系买家")
                    } else {
                        loadingDialog.show()
                        var account = AccountManager()
                        var requestBody = CreateChatV2Body()
                        requestBody.joinId = account.accountNo
                        requestBody.memberId = detail.createPerson
                        requestBody.shopsId = account.userId
                        requestBody.shopsName = account.shopName
                        ApiServices().merchantService.createChatGroup(requestBody)
                                .compose(ResponseTransformer<BaseBean<String>>())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : BaseObserver<BaseBean<String>>() {
                                    override fun onNext(o: BaseBean<String>) {
                                        loadingDialog.hide()
                                        RongIM.getInstance().startGroupChat(this@OrderDetailActivity, o.data, detail.createPersonName)
                                    }

                                    // The loading dialog is hidden before BaseObserver's own error
                                    // handling runs.
                                    override fun onError(e: Throwable) {
                                        loadingDialog.hide()
                                        super.onError(e)
                                    }

                                })
                    }
                }

            })

            //商品
            torderGoodsList?.apply {
                // Goods whose orderGoodsStatus is "2" or "5" are marked checked before the adapter
                // sees them.
                forEach {
                    if (it.orderGoodsStatus == "2" || it.orderGoodsStatus == "5") {
                        it.checked = true
                    }
                }

                // The constructor flag is true only for status 9 or 4. Status 2 shows per-goods
                // status and is editable, status 3 shows it read-only, and other statuses keep the
                // adapter defaults.
                val goodsAdapter = GoodsAdapter(status == 9 || status == 4)
                goodsAdapter.data.clear()
                if (status == 2) {
                    goodsAdapter.setShowGoodsStatus(true)
                    goodsAdapter.setEditable(true)
                } else if (status == 3) {
                    goodsAdapter.setShowGoodsStatus(true)
                    goodsAdapter.setEditable(false)
                }
                goodsAdapter.setSourceType(11)
                goodsAdapter.data.addAll(this)
                // Only taps on tv_comment_status are handled; they open CommentActivity for the
                // tapped goods item.
                goodsAdapter.setOnItemChildClickListener { adapter, v, position ->
                    when (v?.id) {
                        R.id.tv_comment_status -> {
                            val goods = adapter.data[position] as TorderGoods
                            toComment(goods)
                        }
                    }
                }

                // A new layout manager and adapter are installed on each load; the list itself
                // does not take focus.
                order_detail_rv.apply {
                    layoutManager = LinearLayoutManager(context)
                    layoutManager?.isAutoMeasureEnabled = true
                    adapter = goodsAdapter
                    isFocusable = false
                    isFocusableInTouchMode = false
                }
            }

            //商品总数量
            var size = 0
            // Counts units, not lines: goods with amounts 2 and 3 give 5.
            if (torderGoodsList != null && !torderGoodsList.isEmpty()) {
                for (bean in torderGoodsList!!) {
                    size += bean.amount
                }
            }

            //总计
            val payMoney: String
            // When integralNum is non-empty and not "0", the points are appended to the money. For
            // example, integralNum "50" yields the formatted total followed by "+50积分". Otherwise
            // a null totalNum formats as 0.0.
            if (!TextUtils.isEmpty(integralNum) && integralNum != "0") {
                payMoney = formatMoney(totalNum) + "+" + integralNum + "积分"
            } else {
                payMoney = formatMoney(totalNum ?: 0.0)
            }

            //运费
            val freight = formatMoney(totalFare ?: 0.0)

            // The string resource is filled with the count, the total and the freight, then
            // rendered as HTML.
            real_price.text = Html.fromHtml(getString(R.string.order_list_tip,
                    size.toString(), payMoney, freight))

            //订单信息
            order_id.text = getString(R.string.dzf_order_number, detail.orderId)
            order_date.text = getString(R.string.order_create_time, detail?.orderTime)

            // Payment type is hidden for status 0 and 1; any other status shows payType, or "其他"
            // when it is empty.
            when (status) {
                0, 1 -> {
                    order_from.visibility = View.GONE
                }
                else -> {
                    order_from.visibility = View.VISIBLE
                    if (payType.isNullOrEmpty()) {
                        order_from.text = getString(R.string.order_from, "其他")
                    } else {
                        order_from.text = getString(R.string.order_from, detail?.payType)
                    }
                }
            }

            order_source.text = "交易来源：${detail.tradeSource ?: "其他"}"

            // The remark block shows only for a non-empty orderRemark.
            tip_rl.visibility = if (orderRemark.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            order_msg.text = orderRemark ?: ""
            //订单操作
            val optionsFragment = OrderOptionsFragment()
            val bundle = Bundle()
            bundle.putInt("order_status", status)
            bundle.putSerializable("detail_bean", detail)
            optionsFragment.arguments = bundle
            supportFragmentManager.beginTransaction()
                    .replace(R.id.content_options, optionsFragment)
                    .commitAllowingStateLoss()
        }

        // Same assignment as at the top of this method, so detailBean also becomes null when the
        // detail is null.
        detailBean = detail
    }

    private fun toComment(goods: TorderGoods) {
        CommentActivity.start(this@OrderDetailActivity, goods)
    }

    override fun getBarTitle(): String {
        return "订单详情"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_detail
    }

    override fun isDarkBar(): Boolean {
        return true
    }

    companion object {
        /**
         * Does nothing for a null activity. It uses startActivity, not startActivityForResult.
         */
        fun startFromActivity(activity: Activity?, orderId: String, orderStatus: String) {
            if (activity != null) {
                val intent = Intent(activity, OrderDetailActivity::class.java)
                intent.putExtra("order_id", orderId)
                intent.putExtra("order_status", orderStatus)
                activity.startActivity(intent)
            }
        }

        /**
         * Same as startFromActivity, but started from the fragment using its context; does nothing
         * for a null fragment.
         */
        fun startFromFragment(fragment: Fragment?, orderId: String, orderStatus: String) {
            if (fragment != null) {
                val intent = Intent(fragment.getContext(), OrderDetailActivity::class.java)
                intent.putExtra("order_id", orderId)
                intent.putExtra("order_status", orderStatus)
                fragment.startActivity(intent)
            }
        }
    }
}
