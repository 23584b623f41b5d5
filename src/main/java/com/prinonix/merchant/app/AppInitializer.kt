/*
 * Runs the app's set-up in four steps: a logger and activity callbacks, then the RongIM chat
 * client with its custom messages and providers, then analytics and crash reporting, then the
 * QbSdk web environment. The chat step and the analytics step both read the app key from the
 * stored config entry.
 */
package com.prinonix.merchant.app

import android.app.Application
import android.content.Context
import com.prinonix.merchant.message.imservice.GoodsMessage
import com.prinonix.merchant.message.imservice.GoodsMessageProvider
import com.prinonix.merchant.message.imservice.IMConversationClickListener
import com.prinonix.merchant.message.imservice.IMGroupInfoProvider
import com.prinonix.merchant.message.imservice.IMReceiveMessageListener
import com.prinonix.merchant.message.imservice.IMSendMessageListener
import com.prinonix.merchant.message.imservice.IMUserInfoProvider
import com.prinonix.merchant.message.imservice.TipMessage
import com.prinonix.merchant.message.imservice.TipMessageProvider
import com.prinonix.merchant.utils.UmengLifecycleCallbacks
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.raldaro.toolslib.PrefsUtil
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import io.rong.imkit.RongIM

/**
 * The app's set-up, run by SplashActivity once the user has accepted the agreement, in the order
 * components, services, libraries, modules.
 */
object AppInitializer {

    /** The app key stored with the host ("<base url>,<app key>"), else the production key. */
    private val appKey: String
        get() = PrefsUtil.getInstance("CONFIG_INFO").getString("config_url_baseurl").substringAfter(",", "YOUR_APP_KEY_PROD")

    fun initComponents(context: Context) {
        Logger.addLogAdapter(AndroidLogAdapter())
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(UmengLifecycleCallbacks())
    }

    fun initServices(context: Context) {
        // Initialises the chat client with appKey. substringAfter takes the text after the first
        // comma, so a stored "base,KEY1" gives "KEY1". A value without a comma gives the
        // production key.
        RongIM.init(context, appKey)
        // Registers the two custom message types first, then one display template for each.
        RongIM.registerMessageType(GoodsMessage::class.java)
        RongIM.registerMessageType(TipMessage::class.java)
        RongIM.registerMessageTemplate(GoodsMessageProvider())
        RongIM.registerMessageTemplate(TipMessageProvider())
        RongIM.setUserInfoProvider(IMUserInfoProvider(), true)
        RongIM.setGroupInfoProvider(IMGroupInfoProvider(), true)
        RongIM.setConversationClickListener(IMConversationClickListener())
        RongIM.setOnReceiveMessageListener(IMReceiveMessageListener())
        RongIM.getInstance().setSendMessageListener(IMSendMessageListener())
    }

    fun initLibraries(context: Context) {
        // Analytics uses the same appKey as the chat client, with the channel "merchant".
        UMConfigure.init(context, appKey, "merchant", UMConfigure.DEVICE_TYPE_PHONE, null)
        PlatformConfig.setWeixin("", "")
        // Crash reporting gets the application context, not the context passed in.
        CrashReport.initCrashReport(context.applicationContext)
    }

    fun initModules(context: Context) {
        QbSdk.initX5Environment(context, null)
    }
}
