/*
 * Collects a new coupon from a form and sends it to the merchant service. The radio group sets
 * type, and type decides which rows show (the goods picker for goods coupons, the threshold for
 * shop coupons) and which rules in check() apply. The goods row opens GoodsSelectActivity, whose
 * result fills goods, and the date rows store startTime and endTime through pickDate. On submit,
 * ClickGuard filters repeat taps and check() must pass; then a CouponCategory is built and posted
 * off the main thread, and the screen closes on success.
 */
package com.prinonix.merchant.sales

import android.app.DatePickerDialog
import android.content.Intent
import android.view.View
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.CouponCategory
import com.prinonix.merchant.api.body.GoodsListBean
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.ClickGuard
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.view.SalesItem
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add_coupon.*
import java.util.Calendar

/**
 * 添加优惠券: a goods coupon (for one goods item on sale, no threshold), a shop coupon (usable from
 * a minimum order amount) or the shop's single collection coupon (only while it has none).
 */
class AddCouponActivity : BaseActivity() {

    companion object {
        const val TYPE_GOODS = 1
        const val TYPE_SHOP = 2
        const val TYPE_COLLECT = 3
        /**
         * Request code for GoodsSelectActivity, matched again in onActivityResult.
         */
        private const val REQUEST_GOODS = 1
    }

    /**
     * Kept in step with rg_type by its listener and sent as body.type.
     */
    private var type = TYPE_GOODS
    private var goods: GoodsListBean? = null
    /**
     * 0 means no date has been picked yet, and check() rejects the form until both dates are set.
     */
    private var startTime = 0L
    private var endTime = 0L

    override fun getLayoutId(): Int = R.layout.activity_add_coupon

    override fun getBarTitle(): String = "添加优惠券"

    override fun isDarkBar(): Boolean = true

    override fun initBar() {
        mTopBar = topbar
    }

    override fun initView() {
        // inputType 2 is a number, 3 a price; the last argument is the length limit.
        item_name.setValues("优惠券名称", "请输入优惠券名称", "", "", 1, 1, true, true, 20)
        item_amount.setValues("优惠券面额", "请输入面额", "", "元", 3, 1, true, true, 0)
        item_threshold.setValues("使用门槛", "满多少元可用", "", "元", 3, 1, true, true, 0)
        item_num.setValues("发行量", "请输入发行张数", "", "张", 2, 1, true, true, 6)
        item_limit.setValues("每人限领", "请输入每人限领张数", "", "张", 2, 2, true, true, 3)
        item_goods.setValues("选择商品", "请选择商品", "", "", 1, 1, false, true, 0)
        item_start.setValues("开始日期", "请选择开始日期", "", "", 1, 1, false, true, 0)
        item_end.setValues("结束日期", "请选择结束日期", "", "", 1, 1, false, false, 0)

        // The collection coupon option is hidden when the caller says the shop already has one.
        rb_collect.visibility = if (intent.getBooleanExtra("hasCollect", false)) View.GONE else View.VISIBLE
        rg_type.setOnCheckedChangeListener { _, checkedId ->
            type = when (checkedId) {
                R.id.rb_shop -> TYPE_SHOP
                R.id.rb_collect -> TYPE_COLLECT
                else -> TYPE_GOODS
            }
            item_goods.visibility = if (type == TYPE_GOODS) View.VISIBLE else View.GONE
            item_threshold.visibility = if (type == TYPE_SHOP) View.VISIBLE else View.GONE
        }
        // The listener is registered before this call, so when the call changes the selection, the
        // listener sets type and the row visibility.
        rg_type.check(R.id.rb_goods)

        item_goods.setOnClickListener {
            startActivityForResult(Intent(this, GoodsSelectActivity::class.java), REQUEST_GOODS)
        }
        // The start keeps the picked day's midnight, so the coupon begins at the start of that
        // day.
        item_start.setOnClickListener { pickDate(item_start) { startTime = it.timeInMillis } }
        // The coupon stays valid until the end of its last day.
        item_end.setOnClickListener { pickDate(item_end) { endTime = it.timeInMillis + 24 * 3600 * 1000L - 1 } }
        btn_submit.setOnClickListener { if (ClickGuard.canClick()) submit() }
    }

    override fun initData() {
    }

    /**
     * Hands the picked day, at 00:00 local time, to onPicked.
     */
    private fun pickDate(item: SalesItem, onPicked: (Calendar) -> Unit) {
        val now = Calendar.getInstance()
        DatePickerDialog(this, { _, year, month, day ->
            item.setTvStr(String.format("%04d-%02d-%02d", year, month + 1, day))
            val picked = Calendar.getInstance()
            // clear() zeroes hour, minute, second and millisecond, which getInstance() would
            // otherwise fill with the current time of day.
            picked.clear()
            picked.set(year, month, day)
            onPicked(picked)
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // GoodsSelectActivity answers with result code 200 and the chosen goods under "data".
        if (requestCode == REQUEST_GOODS && resultCode == 200) {
            // The cast yields null when data or the extra is missing, and that later fails the
            // goods check.
            goods = data?.getSerializableExtra("data") as GoodsListBean?
            item_goods.setTvStr(goods?.goods?.goodsName ?: "")
        }
    }

    /**
     * Returns the first problem with the form, or null when it can be sent.
     */
    private fun check(): String? {
        val amount = item_amount.getEtStr().toDoubleOrNull()
        val threshold = item_threshold.getEtStr().toDoubleOrNull()
        // The branches run in order, so only the first failing rule is reported.
        return when {
            type == TYPE_GOODS && goods == null -> "请选择商品"
            item_name.getEtStr().isBlank() -> "请输入优惠券名称"
            amount == null || amount <= 0 -> "请输入正确的优惠券面额"
            type == TYPE_SHOP && threshold == null -> "请输入使用门槛"
            // threshold is non-null here because the branch above returns first for a shop coupon
            // without one. A threshold equal to the amount fails, e.g. 10 and 10, while 10.01 with
            // 10 passes.
            type == TYPE_SHOP && threshold!! <= amount -> "使用门槛须大于优惠券面额"
            (item_num.getEtStr().toIntOrNull() ?: 0) <= 0 -> "请输入发行量"
            (item_limit.getEtStr().toIntOrNull() ?: 0) <= 0 -> "请输入每人限领张数"
            (item_limit.getEtStr().toInt()) > item_num.getEtStr().toInt() -> "每人限领张数不能大于发行量"
            startTime == 0L -> "请选择开始日期"
            endTime == 0L -> "请选择结束日期"
            // Picking the same day for both gives end = start + 86,399,999 ms, so it passes; an
            // end day before the start day fails.
            endTime < startTime -> "结束日期不能早于开始日期"
            else -> null
        }
    }

    private fun submit() {
        val problem = check()
        if (problem != null) {
            ToastUtil.showToast(problem)
            return
        }
        val body = CouponCategory()
        body.type = type
        body.name = item_name.getEtStr().trim()
        body.amount = item_amount.getEtStr().toDouble()
        // Only shop coupons carry a threshold; the others send 0.0.
        body.threshold = if (type == TYPE_SHOP) item_threshold.getEtStr().toDouble() else 0.0
        body.num = item_num.getEtStr().toInt()
        body.memberReceiveLimit = item_limit.getEtStr().toInt()
        body.startime = startTime
        body.endtime = endTime
        // goodsId goes out only for goods coupons, and check() has already required goods to be
        // set for them.
        body.goodsId = if (type == TYPE_GOODS) goods?.goods?.goodsId else null
        body.shopsId = AccountManager().userId
        // The dialog is hidden again in both onNext and onError.
        loadingDialog.show()
        // The request runs on the io scheduler and results arrive on the main thread, where the
        // dialog, the toast and finish() touch the UI.
        ApiServices().merchantService.addOrUpdateCouponCategory(body)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<String>>() {
                    override fun onNext(t: BaseBean<String>) {
                        loadingDialog.hide()
                        ToastUtil.showToast("添加成功")
                        // Closes the form once the server accepts the coupon.
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        super.onError(e)
                    }
                })
    }
}
