/*
 * Forwards each activity's pause and resume to Umeng's MobclickAgent for analytics, once this
 * callback is registered with the Application; every other lifecycle event is ignored.
 */
package com.prinonix.merchant.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.umeng.analytics.MobclickAgent

class UmengLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity?) {
        MobclickAgent.onPause(activity)
    }

    override fun onActivityResumed(activity: Activity?) {
        MobclickAgent.onResume(activity)
    }

    /**
     * The remaining callbacks are required by the interface but are left empty.
     */
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity?) {
    }

    override fun onActivityStopped(activity: Activity?) {
    }
}
