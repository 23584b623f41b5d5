/*
 * Hosts a five-tab goods-management screen: initData builds the tab list and reads the starting
 * tab from the "type" extra, then initView wires a pager adapter over that list and jumps to that
 * tab. fragmentBeans must therefore be filled before initView reads it. The adapter writes each
 * page it instantiates back into fragmentBeans and tracks the visible page, so refresh and
 * getCurrentFragment act on the live fragments. Pages call postRefreshCount to set a flag that
 * makes onDestroy post a count-refresh event.
 */
package com.prinonix.merchant.goodmanage

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup
import com.prinonix.merchant.R
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.model.RefreshGoodsManageCountEvent
import kotlinx.android.synthetic.main.activity_good_manage.*
import org.greenrobot.eventbus.EventBus

/**
 * 商品管理
 */
class GoodManageActivity : BaseActivity() {
    companion object {
        const val DEFAULT_LIMIT = 11
        /**
         * Does nothing when fragment is null; type is the tab index to open on, so the default 0
         * opens the first tab.
         */
        fun start(fragment: Fragment?, type: Int = 0) {
            fragment?.apply {
                startActivity(Intent(context, GoodManageActivity::class.java)
                        .apply { putExtra("type", type) })
            }
        }
    }

    /**
     * 商品页面 集合
     */
    lateinit var fragmentBeans: List<FragmentTitleBean>

    lateinit var mAdapter: MyPagerAdapter
    var type = 0
    /**
     * 变化时 是需要 更新数量显示
     */
    var needLoadCount = false

    override fun initView() {
        super.initView()
        mAdapter = MyPagerAdapter(supportFragmentManager)
        vp.adapter = mAdapter
        // A limit equal to the tab count (5) keeps every page alive, so switching tabs never
        // rebuilds one.
        vp.offscreenPageLimit = fragmentBeans.size

        tab.setViewPager(vp)
        vp.setCurrentItem(type, false)
    }

    override fun onDestroy() {
        if (needLoadCount) {
            // Posted only if some page flagged a change while this screen was open.
            EventBus.getDefault().post(RefreshGoodsManageCountEvent())
        }
        super.onDestroy()
    }

    override fun initBar() {
        mTopBar = topbar_white
    }

    override fun initData() {
        super.initData()
        fragmentBeans = listOf(FragmentTitleBean(CSZFragment(), "出售中"),
                FragmentTitleBean(SHZFragment(), "审核中"),
                FragmentTitleBean(CKZFragment(), "仓库中"),
                FragmentTitleBean(SHSBFragment(), "审核失败"),
                FragmentTitleBean(YXJFragment(), "已下架"))
        type = intent.getIntExtra("type", 0)
    }

    override fun getBarTitle(): String {
        return "商品管理"
    }

    override fun getLayoutId() = R.layout.activity_good_manage

    inner class MyPagerAdapter(manager: FragmentManager?) : FragmentPagerAdapter(manager) {
        /**
         * 当前页面
         */
        var currentFragment: BaseGoodManageFragment? = null
        override fun getCount(): Int {
            return fragmentBeans.size
        }

        override fun getItem(position: Int): Fragment {
            // FragmentPagerAdapter only asks for a new item when no existing fragment is found for
            // that position, so the prebuilt fragment is used only then.
            return fragmentBeans[position].fragment
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // After a restore the pager reuses the restored page, not the one built in initData.
            return super.instantiateItem(container, position).also { fragmentBeans[position].fragment = it as BaseGoodManageFragment }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return fragmentBeans[position].title
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            // Assumes every page is a BaseGoodManageFragment; any other page type would fail this
            // cast.
            currentFragment = `object` as BaseGoodManageFragment
            super.setPrimaryItem(container, position, `object`)
        }
    }

    /**
     * 获取 当前 fragment
     */
    fun getCurrentFragment(): BaseGoodManageFragment? {
        return mAdapter.currentFragment
    }

    fun refresh(position: Int) {
        // Out-of-range positions, such as -1 or 5, are ignored.
        if (position in 0 until fragmentBeans.size) fragmentBeans[position].fragment.refresh()
    }

    /**
     * 标记 退出时 更新计数
     */
    fun postRefreshCount() {
        // Once set, the flag stays true for the rest of this activity's life.
        if (!needLoadCount) needLoadCount = true
    }

    class FragmentTitleBean(var fragment: BaseGoodManageFragment, var title: String)
}
