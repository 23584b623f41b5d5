package com.prinonix.merchant.app

import com.prinonix.merchant.protocol.PreferenceUtils
import com.raldaro.toolslib.BaseApplication

/**
 * The app's Application: holds the global context; once the user has accepted the agreement
 * (UserProtocolDialog stores "isUserProtocol"), every later start runs the set-up here.
 */
class MerchantApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // The flag defaults to 0, so until the agreement is accepted no SDK is started here; code
        // that runs before acceptance must not use them.
        if (PreferenceUtils.getPreference(this, "isUserProtocol", 0) == 1) {
            AppInitializer.initComponents(this)
            AppInitializer.initServices(this)
            AppInitializer.initLibraries(this)
            AppInitializer.initModules(this)
        }
    }
}
