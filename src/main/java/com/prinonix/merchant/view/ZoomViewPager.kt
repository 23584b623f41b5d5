package com.prinonix.merchant.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * ViewPager for zoomable PhotoView pages: a pinch can make the pager's touch handling throw
 * IllegalArgumentException (pointer index out of range), which is swallowed here.
 */
class ZoomViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = try {
        super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
        // Returning false means the pager does not intercept, so the page keeps the pinch.
        false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean = try {
        super.onTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
        // The event that threw is reported as not handled.
        false
    }
}
