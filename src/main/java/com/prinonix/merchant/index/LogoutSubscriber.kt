/*
 * Handles the result of a logout request by always wiping local login state and returning to
 * EnterActivity. Success and failure take the same path, except that the analytics sign-off runs
 * only on success. The user ends up logged out locally even if the server call fails.
 */
package com.prinonix.merchant.index

import android.content.Intent
import com.prinonix.merchant.login.EnterActivity
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.session.SessionManager
import com.umeng.analytics.MobclickAgent
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.toolslib.BaseApplication

class LogoutSubscriber : BaseObserver<BaseBean<Any>>() {
    override fun onNext(bean: BaseBean<Any>) {
        // Signs the analytics profile out only when the server confirmed the logout.
        MobclickAgent.onProfileSignOff()
        AccountManager().removeAllLoginInfo()
        AccountManager().logoutRongIM()
        SessionManager.getInstance().clear()
        // The flag is required because the activity is started from the application context rather
        // than from an Activity.
        BaseApplication.getContext().startActivity(Intent(BaseApplication.getContext(), EnterActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Mirrors onNext without the analytics sign-off, so a failed request still clears the session
     * and leaves the account screen.
     */
    override fun onError(e: Throwable) {
        AccountManager().removeAllLoginInfo()
        AccountManager().logoutRongIM()
        SessionManager.getInstance().clear()
        BaseApplication.getContext().startActivity(Intent(BaseApplication.getContext(), EnterActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
