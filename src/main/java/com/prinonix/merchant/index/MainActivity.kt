/*
 * Hosts the four tab fragments in a ViewPager that is kept in step with a tab bar. Tapping a tab
 * moves the pager without animation, and swiping the pager updates the tab. Every page stays
 * attached because the offscreen limit equals the tab count. On start, it connects chat if the
 * user is logged in and asks the server about a newer version, then compares the dotted version
 * numbers itself. The nested message fragment refreshes its unread badge whenever it becomes
 * visible or an EventBus event asks it to.
 */
package com.prinonix.merchant.index

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.PagedSystemMsgResultBody
import com.prinonix.merchant.api.body.SystemMsgPageBody
import com.prinonix.merchant.api.body.UpAppDetails
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.base.LazyFragment
import com.prinonix.merchant.index.dashboard.DashboardFragment
import com.prinonix.merchant.login.ScanLoginActivity
import com.prinonix.merchant.message.systemmessage.SystemMessageActivity
import com.prinonix.merchant.model.RefreshSysMsgUnreadCountEvent
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.AppUtils
import com.raldaro.widgetlib.AppUpgradeDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_main_message.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: bottom tabs 首页, 消息, 发现 and 我的 over a pager of lazy fragments. It is the
 * root of the task once the user is logged in, and chat notifications bring it to the 消息 tab.
 */
class MainActivity : BaseActivity() {

    companion object {
        const val TAB_MESSAGE = 1

        /**
         * Starts a new task with the main screen at its root, closing the login or splash screens.
         */
        fun start(context: Context) {
            // NEW_TASK together with CLEAR_TASK finishes every activity already in the task, so
            // pressing back leaves the app instead of returning to login.
            context.startActivity(Intent(context, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    /**
     * Lazy, so the fragments are built on first use in initView. The pager adapter hands out these
     * same instances by position.
     */
    private val tabs: List<Pair<String, LazyFragment>> by lazy {
        listOf("首页" to DashboardFragment(), "消息" to MessageFragment(), "发现" to FindFragment(), "我的" to MineFragment())
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun hasBar(): Boolean = false

    override fun initView() {
        // Tab order in tabs is also page order, because getItem indexes the same list.
        main_vp.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = tabs[position].second
            override fun getCount(): Int = tabs.size
        }
        // Keeps all four pages attached, so switching tabs does not rebuild a fragment's view.
        main_vp.offscreenPageLimit = tabs.size
        // Tab entries carry only titles; both icon ids are 0.
        main_tab.setTabData(ArrayList<CustomTabEntity>(tabs.map { TabInfo(it.first, 0, 0) }))
        main_tab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Passing false skips the slide animation when a tab is tapped.
                main_vp.setCurrentItem(position, false)
            }

            override fun onTabReselect(position: Int) {
            }
        })
        main_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Keeps the tab bar in step when the pager is swiped.
                main_tab.currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Scanning the back office's login code needs the camera; a denial does nothing.
        tv_scan.setOnClickListener {
            RxPermissions(this).request(Manifest.permission.CAMERA).subscribe { granted ->
                if (granted) startActivity(Intent(this, ScanLoginActivity::class.java))
            }
        }
    }

    override fun initData() {
        // Chat needs the IM connection for the whole logged-in session.
        if (AccountManager().isLogin) AccountManager().connectRongIM()
        // Runs on every initData, whatever the login state.
        checkUpgrade()
    }

    /** Offers a newer version of the app the server names; its download opens in the browser. */
    private fun checkUpgrade() {
        // Sends the installed version name. The version in the reply is still compared here with
        // isNewer.
        val current = AppUtils.getVersionName(this)
        ApiServices().merchantService.upAppVersion(current)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<UpAppDetails>>() {
                    override fun onNext(bean: BaseBean<UpAppDetails>) {
                        val app = bean.data ?: return
                        // No offer is made without a download URL or when the server's version is
                        // not strictly newer.
                        if (app.downloadUrl.isNullOrEmpty() || !isNewer(app.appVersion ?: "", current)) return
                        // A forceUpdate of "1" passes false as the fourth argument; any other
                        // value passes true.
                        AppUpgradeDialog.getInstance().createUpgradeDialog(this@MainActivity, app.appVersion!!, app.content ?: "",
                                app.forceUpdate != "1", object : AppUpgradeDialog.OnDialogUpgradeListener {
                            override fun onUpgrade() {
                                // Opens the download URL in whichever app handles ACTION_VIEW.
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(app.downloadUrl)))
                            }
                        })
                    }
                })
    }

    /**
     * Compares part by part, padding the shorter version with zeros and treating non-numeric parts
     * as 0. For example, "1.10" against "1.9" gives 10 - 9 > 0, so true, while "2.0" against "2"
     * is equal, so false.
     */
    private fun isNewer(version: String, than: String): Boolean {
        val a = version.split(".").map { it.toIntOrNull() ?: 0 }
        val b = than.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }

    /**
     * A chat notification reopens this single-top screen; it then shows the message tab.
     */
    override fun onNewIntent(intent: Intent?) {
        // No intent data is read; any new intent selects the message tab.
        super.onNewIntent(intent)
        selectTab(TAB_MESSAGE)
    }

    /**
     * Sets both the pager and the tab bar directly, so the tab bar matches even when the page is
     * already current and the page listener does not fire.
     */
    fun selectTab(position: Int) {
        main_vp.setCurrentItem(position, false)
        main_tab.currentTab = position
    }

    /**
     * The 消息 tab: the system message entry with its unread count. The count is the server's
     * total minus the count read on this device for the current account.
     */
    class MessageFragment : LazyFragment() {
        /**
         * Bound in initView before the EventBus registration, so both the visibility callbacks and
         * the events find it set.
         */
        private lateinit var unread: TextView

        override fun getLayoutId(): Int = R.layout.fragment_main_message

        override fun initView(view: View) {
            unread = view.tv_unread
            view.layout_system_message.setOnClickListener {
                startActivity(Intent(context, SystemMessageActivity::class.java))
            }
            // Registered for each view and unregistered in onDestroyView, so events arrive only
            // while unread is bound.
            EventBus.getDefault().register(this)
        }

        override fun onDestroyView() {
            EventBus.getDefault().unregister(this)
            super.onDestroyView()
        }

        override fun onFirstVisible() {}

        /**
         * The count is fetched again every time the tab becomes visible.
         */
        override fun onVisible() {
            loadUnreadCount()
        }

        override fun onInvisible() {}

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: RefreshSysMsgUnreadCountEvent) {
            loadUnreadCount()
        }

        private fun loadUnreadCount() {
            // Both arguments are "1", and only the total is used from the reply.
            ApiServices().merchantService.querySystemMessageList(SystemMsgPageBody("1", "1"))
                    .compose(ResponseTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<BaseBean<PagedSystemMsgResultBody>>() {
                        override fun onNext(bean: BaseBean<PagedSystemMsgResultBody>) {
                            // For example, a total of 120 with 15 read locally gives 105, shown as
                            // 99+. A result of 0 or less hides the badge.
                            val count = (bean.data?.total ?: 0) - AccountManager().systemMessageReadCount
                            unread.visibility = if (count > 0) View.VISIBLE else View.GONE
                            unread.text = if (count > 99) "99+" else count.toString()
                        }
                    })
        }
    }
}
