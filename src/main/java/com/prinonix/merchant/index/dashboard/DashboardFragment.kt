/*
 * Runs the merchant dashboard screen. It shows order, deal and goods counts fetched through
 * DashboardPresenter, a notice bar whose text and tap target come from a stored notice type, and
 * tiles that open the management screens. initView binds the views, registers with EventBus and
 * wires the click and pull-to-refresh listeners. Each onVisible call reloads both counts and
 * redraws the notice. EventBus events and the onUserInfoLoaded callback trigger partial reloads.
 * The EventBus registration made in initView is paired with the unregister in onDestroyView.
 */
package com.prinonix.merchant.index.dashboard

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.GoodManageCountResultBody
import com.prinonix.merchant.api.body.OrderAndDealManageCountResultBody
import com.prinonix.merchant.base.LazyFragment
import com.prinonix.merchant.dealmanage.DealManageActivity
import com.prinonix.merchant.fund.ChargeSecurityDepositActivity
import com.prinonix.merchant.goodmanage.GoodManageActivity
import com.prinonix.merchant.goodmanage.post.PostGoodActivity
import com.prinonix.merchant.model.AddGoodsEvent
import com.prinonix.merchant.model.RefreshGoodsManageCountEvent
import com.prinonix.merchant.model.RefreshNoticeEvent
import com.prinonix.merchant.model.RequestAndRefreshNoticeEvent
import com.prinonix.merchant.ordermanage.OrderManageActivity
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.verify.VerifyShopInfoActivity
import com.prinonix.merchant.verify.check.VerifyStatusChecker
import com.prinonix.merchant.verify.enterprise.EnterpriseBankCardInfoActivity
import com.prinonix.merchant.verify.enterprise.VerifyEnterpriseInfoActivity
import com.prinonix.merchant.view.IndexItemHeaderLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.toolslib.PrefsUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the single click listener for every dashboard tile and as the view side of
 * DashboardContract, which the presenter calls back into.
 */
class DashboardFragment : LazyFragment(), View.OnClickListener, DashboardContract.V {

    /**
     * Built on first access with this fragment as its view. Every first access comes from a load
     * call that runs after initView, so the views it may touch are already bound.
     */
    val presenter: DashboardPresenter by lazy { DashboardPresenter(this) }

    /**
     * The refresh layout's finishRefresh() is called on both success and error, so the same call runs
     * whichever way the request ends.
     */
    private fun loadGoodManageCount() {
        presenter.loadGoodManageCount()
            .subscribe(object : BaseObserver<BaseBean<GoodManageCountResultBody>>() {
                override fun onNext(bean: BaseBean<GoodManageCountResultBody>) {
                    layout_refresh.finishRefresh()
                    // The counts arrive as strings; showOrHideCount turns each one into a badge or
                    // hides it.
                    showOrHideCount(tv_count_csz, bean.data?.countGoodsOnSale)
                    showOrHideCount(tv_count_ckz, bean.data?.countGoodsInHouse)
                    showOrHideCount(tv_count_yxj, bean.data?.countGoodsLowerShelf)
                    // Runs only on a successful response, so a failed request never changes the
                    // stored has-goods flag.
                    saveHasGoods(bean.data)
                }

                override fun onError(e: Throwable) {
                    layout_refresh.finishRefresh()
                    super.onError(e)
                }
            })
    }

    /**
     * Fetches the order, refund and deal figures. Like the goods count, it ends the
     * pull-to-refresh animation on both success and error, so whichever request finishes first
     * stops the spinner.
     */
    private fun loadOrderAndDealManageCount() {
        presenter.loadOrderAndDealManageCount()
            .subscribe(object : BaseObserver<BaseBean<OrderAndDealManageCountResultBody>>() {
                override fun onNext(bean: BaseBean<OrderAndDealManageCountResultBody>) {
                    layout_refresh.finishRefresh()
                    showOrHideCount(tv_count_dzf, bean.data?.countOrderToPay)
                    showOrHideCount(tv_count_dfh, bean.data?.countOrderToSend)
                    showOrHideCount(tv_count_yfh, bean.data?.countGroupBuyingNum)
                    showOrHideCount(tv_count_dtk, bean.data?.countReturnNumBySeller)
                    // The deal amount is shown as returned, prefixed with the yuan sign, with no
                    // number formatting applied.
                    tv_current_money.text = "¥ ${bean.data?.countAlreadyDealMoney}"
                    tv_daily_guests.text = bean.data?.countVisitor.toString()
                    tv_monthly_orders.text = bean.data?.countAlreadyDealNum
                }

                override fun onError(e: Throwable) {
                    layout_refresh.finishRefresh()
                    super.onError(e)
                }
            })
    }

    /**
     * Holds the notice type last read from AccountManager; 0 means no notice and hides the bar.
     */
    var noticeBarType = 0

    /**
     * Runs on each onVisible, on RefreshNoticeEvent and on onUserInfoLoaded. setOnClickListener
     * replaces the previous listener, so each run leaves exactly one tap action. The close button
     * hides the bar only until the next run sets its visibility again.
     */
    private fun handleNotice() {
        noticeBarType = AccountManager().indexNoticeBarType
        layout_index_notice.visibility = if (noticeBarType == 0) View.GONE else View.VISIBLE
        iv_close_notice.setOnClickListener {
            layout_index_notice.visibility = View.GONE
        }
        // Types 1 and 6 open shop verification, with 6 passing an extra true flag. Types 2 and 8
        // continue enterprise verification, 4 and 5 open the deposit screen, and 3, 7 and 9 only
        // show a tip dialog. Any other nonzero type shows the bar with whatever text and listener
        // it already had.
        when (noticeBarType) {
            1 -> {
                message.text = "您的店铺未认证，请去认证"
                // Phone and user id are read once here and captured by the listener, so later
                // changes are seen only after handleNotice runs again.
                val phone = AccountManager().userPhone
                val userId = AccountManager().userId
                layout_index_notice.setOnClickListener {
                    VerifyShopInfoActivity.launch(activity, phone, userId)
                }
            }
            2 -> {
                message.text = "您的店铺认证还未完成，请继续认证"
                val userId = AccountManager().userId
                layout_index_notice.setOnClickListener {
                    VerifyEnterpriseInfoActivity.launch(activity, userId, true)
                }
            }
            3 -> {
                message.text = "您的店铺正在认证审核中，2个工作日回复"
                layout_index_notice.setOnClickListener {
                    showTipDialog("您的店铺正在认证审核中，2个工作日回复")
                }
            }
            8 -> {
                message.text = "您的店铺认证还未完成，请继续认证"
                layout_index_notice.setOnClickListener {
                    // Opens the bank card step directly with an "again" extra set to true, rather
                    // than through a launch helper.
                    startActivity(
                        Intent(
                            activity,
                            EnterpriseBankCardInfoActivity::class.java
                        ).putExtra("again", true)
                    )
                }
            }
            6 -> {
                message.text = "您的店铺认证失败，请重新认证"
                val phone = AccountManager().userPhone
                val userId = AccountManager().userId
                layout_index_notice.setOnClickListener {
                    VerifyShopInfoActivity.launch(activity, phone, userId, true)
                }
            }
            4, 5 -> {
                message.text = "您的店铺尚未缴纳保证金，无法发布商品"
                layout_index_notice.setOnClickListener {
                    ChargeSecurityDepositActivity.start(activity)
                }
            }
            7 -> {
                message.text = "您的扶贫材料正在审核中，无法发布商品"
                layout_index_notice.setOnClickListener {
                    showTipDialog("您的扶贫材料正在审核中，无法发布商品")
                }
            }
            9 -> {
                message.text = "店铺已关闭，暂无法操作"
                layout_index_notice.setOnClickListener {
                    showTipDialog("店铺已关闭，暂无法操作")
                }
            }
            else -> {

            }
        }
    }

    private fun requestAndLoadUserInfo() {
        presenter.requestAndLoadUserInfo()
    }

    /**
     * The Any parameter makes EventBus deliver every event posted to the default bus here, on the
     * main thread. Only the four types checked below cause work; all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handelEvenuBus(any: Any) {
        if (any is RefreshNoticeEvent) {
            handleNotice()
        } else if (any is RequestAndRefreshNoticeEvent) {
            requestAndLoadUserInfo()
        } else if (any is RefreshGoodsManageCountEvent) {
            loadGoodManageCount()
        } else if (any is AddGoodsEvent) {
            // A goods post reloads the goods counts first, then shows a confirmation dialog with a
            // single dismiss action.
            loadGoodManageCount()
            QMUIDialog.MessageDialogBuilder(context)
                .setMessage("提交成功")
                .addAction(
                    "确认"
                ) { dialog, _ ->
                    dialog?.dismiss()
                }
                .create()
                .show()
        }
    }

    /**
     * Only a RESULT_OK return from OrderManageActivity's request code reloads the order and deal
     * counts; any other result or request code does nothing here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == OrderManageActivity.REQUEST_CODE) {
                loadOrderAndDealManageCount()
            }
        }
    }

    /**
     * Order tiles and the post-goods tile go through VerifyStatusChecker.handleVerifyType and
     * navigate only when it returns true. Goods and deal tiles open without that check. The order
     * status tiles start OrderManageActivity for a result so that onActivityResult can reload the
     * counts, while the order header tile uses a plain startActivity.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_order_manage -> {
                // context!! throws if the fragment is no longer attached when the click arrives.
                if (VerifyStatusChecker().handleVerifyType(context!!)) {
                    startActivity(Intent(activity, OrderManageActivity::class.java))
                }
            }

            R.id.dashboard_wait_pay_rl -> {
                if (VerifyStatusChecker().handleVerifyType(context!!)) {
                    OrderManageActivity.startForResult(this, 0)
                }
            }

            R.id.dashboard_wait_send_rl -> {
                if (VerifyStatusChecker().handleVerifyType(context!!)) {
                    OrderManageActivity.startForResult(this, 2)
                }
            }

            R.id.dashboard_sent_rl -> {
                if (VerifyStatusChecker().handleVerifyType(context!!)) {
                    OrderManageActivity.startForResult(this, 1)
                }
            }

            R.id.dashboard_wait_refund_rl -> {
                if (VerifyStatusChecker().handleVerifyType(context!!)) {
                    OrderManageActivity.startForResult(this, 4)
                }
            }

            R.id.layout_good_manage -> {
                startActivity(Intent(activity, GoodManageActivity::class.java))
            }

            R.id.layout_sale -> {
                GoodManageActivity.start(this, 0)
            }

            R.id.layout_cangku -> {
                GoodManageActivity.start(this, 2)
            }

            R.id.layout_under_carriage -> {
                GoodManageActivity.start(this, 4)
            }

            R.id.layout_post_good -> {
                // The permission check comes first. Without permission "11" a toast is shown and
                // the verification check is never reached.
                if (!AccountManager().hasPermission("11")) {
                    ToastUtil.showToast("请联系管理员申请权限")
                } else {
                    if (VerifyStatusChecker().handleVerifyType(context!!)) {
                        PostGoodActivity.startAdd(this)
                    }
                }
            }

            R.id.layout_deal_manage -> {
                DealManageActivity.launch(activity)
            }

            R.id.layout_deal_manage_content -> {
                DealManageActivity.launch(activity, 0)
            }
        }
    }

    /**
     * Assigned in initView. Reading any of these before then throws
     * UninitializedPropertyAccessException, which is why every load that writes to them starts
     * after initView.
     */
    lateinit var layout_refresh: SmartRefreshLayout
    lateinit var layout_order_manage: IndexItemHeaderLayout
    lateinit var dashboard_wait_pay_rl: RelativeLayout
    lateinit var dashboard_wait_send_rl: RelativeLayout
    lateinit var dashboard_sent_rl: RelativeLayout
    lateinit var dashboard_wait_refund_rl: RelativeLayout
    lateinit var layout_good_manage: IndexItemHeaderLayout
    lateinit var layout_sale: RelativeLayout
    lateinit var layout_cangku: RelativeLayout
    lateinit var layout_under_carriage: RelativeLayout
    lateinit var layout_post_good: RelativeLayout
    lateinit var layout_deal_manage: IndexItemHeaderLayout
    lateinit var layout_deal_manage_content: View
    lateinit var message: TextView
    lateinit var iv_close_notice: ImageView
    lateinit var layout_index_notice: View

    /**
     * Badge and figure text views filled by the two count requests.
     */
    lateinit var tv_count_dzf: TextView
    lateinit var tv_count_dfh: TextView
    lateinit var tv_count_yfh: TextView
    lateinit var tv_count_dtk: TextView
    lateinit var tv_count_csz: TextView
    lateinit var tv_count_ckz: TextView
    lateinit var tv_count_yxj: TextView
    lateinit var tv_current_money: TextView
    lateinit var tv_daily_guests: TextView
    lateinit var tv_monthly_orders: TextView

    /**
     * Pairs with the register call in initView. EventBus rejects registering a subscriber that is
     * already registered, so a recreated view would fail at register without this unregister.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dashboard
    }

    override fun onFirstVisible() {

    }

    override fun onFirstInvisible() {

    }

    /**
     * Runs both count requests and redraws the notice on every call, so each time the fragment
     * becomes visible it shows freshly fetched numbers.
     */
    override fun onVisible() {
        loadOrderAndDealManageCount()
        loadGoodManageCount()
        handleNotice()
    }

    override fun onInvisible() {

    }

    /**
     * Called back through DashboardContract.V after the presenter's user info load completes, so a
     * newly stored notice type is drawn.
     */
    override fun onUserInfoLoaded() {
        handleNotice()
    }

    /**
     * Binds every view field, then registers with EventBus and attaches the listeners.
     * Registration comes after binding so that a main-thread event never reaches handleNotice or a
     * count update with unbound fields.
     */
    override fun initView(view: View) {
        layout_refresh = view.findViewById(R.id.dashboard_refresh)
        layout_order_manage = view.findViewById(R.id.layout_order_manage)
        dashboard_wait_pay_rl = view.findViewById(R.id.dashboard_wait_pay_rl)
        dashboard_wait_send_rl = view.findViewById(R.id.dashboard_wait_send_rl)
        dashboard_sent_rl = view.findViewById(R.id.dashboard_sent_rl)
        dashboard_wait_refund_rl = view.findViewById(R.id.dashboard_wait_refund_rl)
        layout_good_manage = view.findViewById(R.id.layout_good_manage)
        layout_sale = view.findViewById(R.id.layout_sale)
        layout_cangku = view.findViewById(R.id.layout_cangku)
        layout_under_carriage = view.findViewById(R.id.layout_under_carriage)
        layout_post_good = view.findViewById(R.id.layout_post_good)
        layout_deal_manage = view.findViewById(R.id.layout_deal_manage)
        layout_deal_manage_content = view.findViewById(R.id.layout_deal_manage_content)
        message = view.findViewById(R.id.message)
        iv_close_notice = view.findViewById(R.id.iv_close_notice)
        layout_index_notice = view.findViewById(R.id.layout_index_notice)

        tv_count_dzf = view.findViewById(R.id.tv_count_dzf)
        tv_count_dfh = view.findViewById(R.id.tv_count_dfh)
        tv_count_yfh = view.findViewById(R.id.tv_count_yfh)
        tv_count_dtk = view.findViewById(R.id.tv_count_dtk)

        tv_count_csz = view.findViewById(R.id.tv_count_csz)
        tv_count_ckz = view.findViewById(R.id.tv_count_ckz)
        tv_count_yxj = view.findViewById(R.id.tv_count_yxj)

        tv_current_money = view.findViewById(R.id.tv_current_money)
        tv_daily_guests = view.findViewById(R.id.tv_daily_guests)
        tv_monthly_orders = view.findViewById(R.id.tv_monthly_orders)

        EventBus.getDefault().register(this)

        // Load-more is turned off, so the refresh layout only supports pull-down refresh.
        layout_refresh.setEnableLoadMore(false)

        layout_order_manage.setOnClickListener(this)
        dashboard_wait_pay_rl.setOnClickListener(this)
        dashboard_wait_send_rl.setOnClickListener(this)
        dashboard_sent_rl.setOnClickListener(this)
        dashboard_wait_refund_rl.setOnClickListener(this)
        layout_good_manage.setOnClickListener(this)
        layout_sale.setOnClickListener(this)
        layout_cangku.setOnClickListener(this)
        layout_under_carriage.setOnClickListener(this)
        layout_post_good.setOnClickListener(this)
        layout_deal_manage.setOnClickListener(this)
        layout_deal_manage_content.setOnClickListener(this)

        // A pull triggers three requests. Only the two count requests call finishRefresh; the user
        // info request ends by redrawing the notice through onUserInfoLoaded.
        layout_refresh.setOnRefreshListener(OnRefreshListener {
            requestAndLoadUserInfo()
            loadOrderAndDealManageCount()
            loadGoodManageCount()
        })
    }

    /**
     * Turns a count string into a badge. Null, empty, "0", negative or non-numeric input hides the
     * view, with the parse failure caught below. For example, "5" shows a 18dp circle reading 5,
     * and "150" shows a "99+" pill 16dp high.
     */
    fun showOrHideCount(tv: TextView, str: String?) {
        if (str.isNullOrEmpty()) {
            tv.visibility = View.GONE
        } else {
            try {
                val count = str.toInt()
                if (count > 0) {
                    tv.visibility = View.VISIBLE
                    if (count > 99) {
                        tv.text = "99+"
                        tv.setBackgroundResource(R.drawable.shape_rec_point)
                        val layoutParams = tv.layoutParams
                        // WRAP_CONTENT lets the "99+" pill widen
                        // to fit its text. Its height is fixed and its minimum width equals that
                        // height.
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams.height = QMUIDisplayHelper.dpToPx(16)
                        tv.layoutParams = layoutParams
                        tv.minWidth = QMUIDisplayHelper.dpToPx(16)
                    } else {
                        tv.setBackgroundResource(R.drawable.shape_circle_point)
                        tv.text = str
                        val layoutParams = tv.layoutParams
                        layoutParams.width = QMUIDisplayHelper.dpToPx(18)
                        layoutParams.height = QMUIDisplayHelper.dpToPx(18)
                        tv.layoutParams = layoutParams
                    }
                } else {
                    tv.visibility = View.GONE
                }
            } catch (other: Exception) {
                tv.visibility = View.GONE
            }
        }
    }

    /**
     * 记录该店铺有没有商品
     */
    fun saveHasGoods(body: GoodManageCountResultBody?) {
        // A null body counts as having goods. Otherwise the five counts are summed, with missing
        // or non-numeric values counting as 0. For example, "0", "3", null, "x" and "0" sum to 3,
        // so the result is true.
        val hasGoods = if (body == null) {
            true
        } else {
            val countGoodsFailAudit =
                body.countGoodsFailAudit?.toIntOrNull() ?: 0 // 审核未通过
            val countGoodOnSale = body.countGoodsOnSale?.toIntOrNull() ?: 0 // 出售中数量
            val countGoodsLowerShelf = body.countGoodsLowerShelf?.toIntOrNull() ?: 0 // 已下架
            val countGoodsInHouse = body.countGoodsInHouse?.toIntOrNull() ?: 0 // 仓库中
            val countGoodsInAudit = body.countGoodsInAudit?.toIntOrNull() ?: 0 // 审核中
            ((countGoodsFailAudit + countGoodOnSale + countGoodsLowerShelf
                    + countGoodsInHouse + countGoodsInAudit) > 0)
        }

        // The flag only ever changes from false to true. Once true is stored, this check skips the
        // write, so a later result of false never clears it.
        if (!PrefsUtil.getInstance("CONFIG_INFO").getBoolean("has_goods", false))
            PrefsUtil.getInstance("CONFIG_INFO").putBoolean("has_goods", hasGoods)
    }

    /**
     * Shows a titled message dialog whose single action only dismisses it; used by the notice
     * types that have nothing to open.
     */
    private fun showTipDialog(msg: String) {
        QMUIDialog.MessageDialogBuilder(context)
            .setTitle("提示")
            .setMessage(msg)
            .addAction(
                "确定"
            ) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

}
