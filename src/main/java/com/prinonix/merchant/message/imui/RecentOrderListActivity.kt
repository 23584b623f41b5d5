/*
 * Loads the recent orders once for the group id in the intent and renders each one as a card. Each
 * card's inner goods list uses its own GoodsAdapter. Status codes map to labels through STATUS.
 * The empty-state view's state is set from the result or from an error.
 */
package com.prinonix.merchant.message.imui

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.SearchOrderBySellerResponse
import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.ordermanage.adpter.GoodsAdapter
import com.prinonix.merchant.ordermanage.detail.OrderDetailActivity
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_recent_order_list.*

/**
 * The recent orders of the buyer in a group chat, opened from the chat's top bar; a card opens
 * the order detail.
 */
class RecentOrderListActivity : BaseActivity() {

    companion object {
        /**
         * Both "4" and "9" show 交易成功; any code not listed shows an empty label.
         */
        private val STATUS = mapOf("1" to "待支付", "P2" to "待成团", "2" to "待发货", "3" to "已发货",
                "4" to "交易成功", "8" to "交易关闭", "9" to "交易成功")

        fun start(context: Context, groupId: String?) {
            // A null group id is stored as it is and read back as an empty string in initData.
            context.startActivity(Intent(context, RecentOrderListActivity::class.java).putExtra("group_id", groupId))
        }
    }

    private val mAdapter = object : BaseQuickAdapter<SearchOrderBySellerResponseList, BaseViewHolder>(R.layout.item_recent_order) {
        override fun convert(helper: BaseViewHolder, item: SearchOrderBySellerResponseList) {
            helper.setText(R.id.order_num_tv, "订单编号：${item.orderId}")
            helper.setText(R.id.order_tip_tv, STATUS[item.orderStatus] ?: "")
            helper.setText(R.id.order_state_date_tv, item.orderTime)
            // Sums the amount of every goods line, so amounts 2 and 3 give 共5件商品. totalNum is
            // printed with two decimals, or 0.00 when null.
            helper.setText(R.id.good_info_tv, "共${item.torderGoodsList?.sumOf { it.amount } ?: 0}件商品 合计：¥ ${String.format("%.2f", item.totalNum ?: 0.0)}")
            // A new inner adapter is made on each bind, so a recycled card never shows another
            // order's goods.
            val goodsAdapter = GoodsAdapter()
            goodsAdapter.setTextSize(12)
            goodsAdapter.setNewData(item.torderGoodsList?.toMutableList())
            // A tap on a goods line is passed on as a click on the card, so it opens the order
            // just like the card itself.
            goodsAdapter.setOnItemClickListener { _, _, _ -> helper.itemView.performClick() }
            helper.getView<RecyclerView>(R.id.order_item_rv).apply {
                layoutManager = LinearLayoutManager(mContext)
                adapter = goodsAdapter
                // The inner list cannot take focus, which leaves focus with the outer list.
                isFocusable = false
                isFocusableInTouchMode = false
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_recent_order_list

    override fun getBarTitle(): String = "最近订单"

    override fun isDarkBar(): Boolean = true

    override fun initBar() {
        mTopBar = topbar
    }

    override fun initView() {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter
        // layout_empty is tied to rv; its state is set after each load.
        layout_empty.setViewBind(rv)
        mAdapter.setOnItemClickListener { _, _, position ->
            val order = mAdapter.data[position]
            // A missing status is passed on as an empty string.
            OrderDetailActivity.startFromActivity(this, order.orderId, order.orderStatus ?: "")
        }
    }

    override fun initData() {
        loadingDialog.show()
        // A missing group id is sent as an empty string.
        ApiServices().merchantService.getRecentOrder(intent.getStringExtra("group_id") ?: "")
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<SearchOrderBySellerResponse>>() {
                    override fun onNext(bean: BaseBean<SearchOrderBySellerResponse>) {
                        loadingDialog.hide()
                        mAdapter.setNewData(bean.data?.list?.toMutableList())
                        // State 1 is set when the list is empty and 0 otherwise; the error path
                        // sets 3.
                        layout_empty.setState(if (mAdapter.data.isEmpty()) 1 else 0)
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        layout_empty.setState(3)
                        super.onError(e)
                    }
                })
    }
}
