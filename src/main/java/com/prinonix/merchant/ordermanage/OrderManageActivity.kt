/*
 * Hosts the order-status tabs in a ViewPager, with one prebuilt LazyFragment and its title per
 * tab. initData builds that list and reads the starting tab from the type extra. initView uses the
 * list, so it needs initData to have run first; it wires the pager, the tab strip and the initial
 * page. Callers open the activity through startForResult, finishing always reports RESULT_OK back
 * to them, and refresh lets code reload one tab by index.
 */
package com.prinonix.merchant.ordermanage

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup
import com.prinonix.merchant.R
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.base.LazyFragment
import com.prinonix.merchant.ordermanage.dfh.PendingShipmentFragment
import com.prinonix.merchant.ordermanage.dtkth.DTKTHFragment
import com.prinonix.merchant.ordermanage.yfh.YFHFragment
import kotlinx.android.synthetic.main.activity_order_manage.*

/**
 * 订单管理界面
 */
class OrderManageActivity : BaseActivity() {

    companion object {
        /**
         * Request code used by startForResult, so the calling fragment can recognise the result.
         */
        const val REQUEST_CODE = 9

        fun startForResult(fragment: Fragment?, position: Int) {
            // A null fragment starts nothing.
            fragment?.let {
                val intent = Intent(it.context, OrderManageActivity::class.java)
                // Read back in initData as the index of the tab to open first.
                intent.putExtra("type", position)
                fragment.startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }

    lateinit var fragmentBeans: List<FragmentTitleBean>

    // Index of the tab shown first; it stays 0, the first tab, when no type extra is given.
    var firstType = 0

    fun refresh(position: Int) {
        // Out-of-range indexes are ignored.
        if (position in 0 until fragmentBeans.size) {
            // Index 4 is the DTKTHFragment tab, refreshed through its own refresh();
            // reordering fragmentBeans breaks this cast.
            if (position == 4) {
                (fragmentBeans[position].fragment as DTKTHFragment).refresh()
            } else {
                (fragmentBeans[position].fragment as BaseOrderManageFragment).refresh()
            }
        }
    }

    override fun finish() {
        // Set on every finish, including back navigation, so the caller's result always arrives as
        // OK.
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    override fun initView() {
        super.initView()
        vp.adapter = PagerAdapter(supportFragmentManager)
        // A limit equal to the tab count keeps every page attached, so swiping never destroys a
        // tab's view.
        vp.offscreenPageLimit = fragmentBeans.size
        tab.setViewPager(vp)
        // Passing false jumps to the starting tab without the scroll animation.
        vp.setCurrentItem(firstType, false)
    }

    override fun initBar() {
        mTopBar = topbar
    }

    override fun initData() {
        super.initData()
        fragmentBeans = listOf(
                FragmentTitleBean(PendingPaymentFragment(), "待支付"),
                FragmentTitleBean(PendingGroupFragment(), "待成团"),
                FragmentTitleBean(PendingShipmentFragment(), "待发货"),
                FragmentTitleBean(YFHFragment(), "已发货"),
                FragmentTitleBean(DTKTHFragment(), "退款/退货"),
                FragmentTitleBean(ClosedFragment(), "交易关闭"),
                FragmentTitleBean(CompletedFragment(), "交易成功")
        )
        if (intent != null && intent.hasExtra("type")) {
            firstType = intent.getIntExtra("type", 0)
        }
    }

    override fun getBarTitle(): String {
        return "订单管理"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_manage
    }

    override fun isDarkBar(): Boolean {
        return true
    }

    inner class PagerAdapter(manager: FragmentManager?) : FragmentPagerAdapter(manager) {
        override fun getItem(position: Int): Fragment {
            // Returns the instance from fragmentBeans, which instantiateItem keeps in step with
            // the pager's own.
            return fragmentBeans[position].fragment
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // After a restore the pager reuses the restored page, not the one built in initData.
            return super.instantiateItem(container, position).also { fragmentBeans[position].fragment = it as LazyFragment }
        }

        override fun getCount(): Int {
            return fragmentBeans.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return fragmentBeans[position].title
        }
    }

    //Fragment标题bean
    class FragmentTitleBean(var fragment: LazyFragment, var title: String)
}
