package com.prinonix.merchant.app

import android.content.Context

/**
 * The app's set-up, run by SplashActivity once the user has accepted the agreement, in the order
 * components, services, libraries, modules.
 */
object AppInitializer {

    fun initComponents(context: Context) {
    }

    fun initServices(context: Context) {
    }

    fun initLibraries(context: Context) {
    }

    fun initModules(context: Context) {
    }
}
