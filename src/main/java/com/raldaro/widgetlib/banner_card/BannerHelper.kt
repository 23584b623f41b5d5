package com.raldaro.widgetlib.banner_card

import android.content.Context
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class BannerHelper {

    /**
     * Returns the adapter so callers can keep a handle on it.
     */
    fun bannerInit(context: Context, list: ArrayList<String>, recycler: RecyclerView, indicator: BannerIndicator): BannerAdapter {

        val adapter = BannerAdapter(context, list)
        val linearLayoutManager = SmoothLinearLayoutManager(context, SmoothLinearLayoutManager.HORIZONTAL, false)
        recycler.layoutManager = linearLayoutManager
        recycler.setHasFixedSize(true)
        recycler.adapter = adapter
        // Starting at ten full cycles into the list lets the user scroll backwards too; with 4
        // images this is position 40, and 40 % 4 = 0 so the first image shows.
        recycler.scrollToPosition(list.size * 10)

        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(recycler)

        indicator.setNumber(list.size)

        recycler.addOnScrollListener(BannerScrollListener(linearLayoutManager, list, indicator))

        // Advance the banner by one page every three seconds
        val ses = Executors.newScheduledThreadPool(1)
        ses.scheduleAtFixedRate(BannerAutoScroll(recycler, linearLayoutManager), 3000, 3000, TimeUnit.MILLISECONDS)
        // The timer ends when the banner leaves its window, e.g. when its screen is destroyed.
        recycler.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) = ses.shutdown()
        })

        return adapter
    }

    private class BannerAutoScroll(private val recycler_view: RecyclerView, private val linearLayoutManager: SmoothLinearLayoutManager) : Runnable {

        override fun run() {
            // Scrolling to the next position after the first visible one, with the snap helper,
            // moves exactly one page; it runs on the main thread, which owns the views.
            recycler_view.post { recycler_view.smoothScrollToPosition(linearLayoutManager.findFirstVisibleItemPosition() + 1) }
        }
    }

    private class BannerScrollListener(private val linearLayoutManager: SmoothLinearLayoutManager, private val list: ArrayList<String>, private val banner_indicator: BannerIndicator) : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // State 0 is SCROLL_STATE_IDLE, so the indicator only moves once a swipe or
            // auto-scroll has settled.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Adapter positions run past the list size, so the modulo maps them back to an
                // image index; position 41 with 4 images gives indicator 1.
                val index = linearLayoutManager.findFirstVisibleItemPosition() % list.size
                banner_indicator.setPosition(index)
            }
        }
    }
}
