/*
 * Feeds a ViewPager from a fixed list of prebuilt views. Each page's view is added when
 * instantiated and removed when destroyed, and the view itself is the page key, so
 * isViewFromObject just compares it with the key.
 */
package com.prinonix.merchant.splash

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import java.util.ArrayList

class SplashWelcomeAdapter (val views: ArrayList<View>) : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(views[position])
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position], 0)
        return views[position]
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

}
