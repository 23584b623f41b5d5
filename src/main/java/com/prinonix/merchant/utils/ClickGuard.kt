package com.prinonix.merchant.utils

import android.app.Activity
import android.os.SystemClock
import com.prinonix.merchant.session.SessionManager
import java.lang.ref.WeakReference

/**
 * Drops repeated taps: on the screen in front, a tap counts only when at least MIN_INTERVAL ms
 * passed since the last counted tap on any guarded button. The first tap on another screen always
 * counts.
 */
object ClickGuard {
    private const val MIN_INTERVAL = 500L
    /**
     * This is 0 before the first counted tap.
     */
    private var lastClickTime = 0L
    /**
     * This is held weakly so a closed screen is not kept alive here.
     */
    private var lastScreen: WeakReference<Activity>? = null

    @JvmStatic
    @Synchronized
    fun canClick(): Boolean {
        // elapsedRealtime is not moved by changes to the wall clock.
        val now = SystemClock.elapsedRealtime()
        val screen = SessionManager.getInstance().currentActivity()
        // A negative gap means the clock was reset, so the tap is allowed.
        if (screen != null && screen === lastScreen?.get() && now - lastClickTime in 0 until MIN_INTERVAL) return false
        lastClickTime = now
        // With no tracked screen this stores null, which the test above never matches, so such
        // taps always count.
        lastScreen = WeakReference(screen)
        return true
    }

}
