/*
 * A developer test screen whose buttons each fire one isolated action: switching the stored server
 * environment, sending RongIM private and group messages, posting an EventBus event and a local
 * broadcast, opening the logistics list, and calling several merchant API endpoints. Network calls
 * build a fresh ApiServices per click, run the request on the IO scheduler and deliver results on
 * the main thread through a BaseObserver. Most observers discard the response, so these buttons
 * only exercise the calls and leave any logging to the shared observer and network layers. No
 * state is kept between clicks.
 */
package com.prinonix.merchant.test

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.Button
import com.prinonix.merchant.AppConstant
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.CreateChatV2Body
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.message.imservice.GoodsInfo
import com.prinonix.merchant.message.imservice.GoodsMessage
import com.prinonix.merchant.message.imservice.TipContent
import com.prinonix.merchant.message.imservice.TipMessage
import com.prinonix.merchant.model.SetPayPswSuccess
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.ordermanage.yfh.LogisticsListActivity
import com.prinonix.merchant.session.AccountManager
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.toolslib.PrefsUtil
import com.zuoja.android.sdklib.liveness.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.rong.eventbus.EventBus
import io.rong.imkit.RongIM
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.message.TextMessage

class TestActivity : BaseActivity() {

    /**
     * Runs after the base setup and binds each button in activity_test to its action; every id
     * used here must exist in that layout, or the setOnClickListener call fails on a null view.
     */
    override fun initView() {
        super.initView()
        findViewById<Button>(R.id.switch_host_btn).setOnClickListener {
            switchHost()
        }
        findViewById<Button>(R.id.rong_btn).setOnClickListener {
            goodsMsgTest()
        }
        // These listeners are singleton objects with no reference to the activity, so they can
        // only do work that needs no Context.
        findViewById<Button>(R.id.event_btn).setOnClickListener(EventBusTestClickListener)
        findViewById<Button>(R.id.broadcast_btn).setOnClickListener {
            Logger.d("H0y\t 发送广播")
            val intent = Intent()
            // Only receivers registered for exactly this action string through
            // LocalBroadcastManager in the same process receive this intent; it never leaves the
            // app.
            intent.action = "actPswSetSuccess"
            LocalBroadcastManager.getInstance(this@TestActivity)
                .sendBroadcast(intent)
        }
        findViewById<Button>(R.id.activity_btn).setOnClickListener {
            startActivity(Intent(this, LogisticsListActivity::class.java))
        }
        findViewById<Button>(R.id.rong_group_btn).setOnClickListener {
            testGroupMsg()
        }
        findViewById<Button>(R.id.rong_group_user_info_btn).setOnClickListener {
            testimuserinfo()
        }
        findViewById<Button>(R.id.gson_btn).setOnClickListener(EmptyClickListener)
        findViewById<Button>(R.id.verify_info_1_btn).setOnClickListener(VerifyInfo1ClickListener)
        findViewById<Button>(R.id.verify_info_2_btn).setOnClickListener(VerifyInfo2ClickListener)
    }

    override fun initBar() {
        // Only assigns the top bar view; title, back button and dark style come from the overrides
        // below.
        mTopBar = findViewById<QMUITopBar>(R.id.topbar)
    }

    override fun getLayoutId(): Int = R.layout.activity_test

    override fun getBarTitle(): String = "测试工具"

    override fun isDarkBar(): Boolean = false

    override fun hasBackButton(): Boolean = true

    override fun hasBar(): Boolean = true

    /**
     * 商品消息发送测试
     */
    fun goodsMsgTest() {
        Logger.d("H0y\tgoodsMsgTest()")
        val goodsInfo = GoodsInfo(
            "test-gooldsId",
            "http://cdn.example/@/default/ds/0/57199950453566696.jpeg",
            "华为手机/华为mate20Pro曲面后置徕卡三摄",
            "199.00"
        )
        val goodsMsg = GoodsMessage.obtain(goodsInfo)
        val msg = TipMessage.obtain(TipContent("出来接客啦！"))
        val text = TextMessage.obtain("消息发送")
        // The message that is actually sent wraps the tip content, addressed to one fixed target
        // id in a private conversation.
        val message = io.rong.imlib.model.Message.obtain(
            "821754114881505223",
            Conversation.ConversationType.PRIVATE,
            msg
        )
        // The send has no push content or push data, and every callback only logs, so results show
        // up only in the log.
        RongIM.getInstance().sendMessage(message, null, null, object :
            IRongCallback.ISendMessageCallback {
            override fun onSuccess(message: io.rong.imlib.model.Message?) {
                Logger.d("H0y\tonSuccess()")
            }

            override fun onAttached(message: io.rong.imlib.model.Message?) {
                Logger.d("H0y\tonAttached()")
            }

            override fun onError(message: io.rong.imlib.model.Message?, errorCode: RongIMClient.ErrorCode?) {
                Logger.d("H0y\tonError() $message ErrorCode:$errorCode")
            }
        })
    }

    /**
     * 切换环境
     */
    fun switchHost() {
        // The menu position of each label is the which index in the when below, so reordering this
        // array changes which environment each choice writes.
        val runEnvs = arrayOf(
            "正式：https://merchant.example/",
            "测试：http://203.0.113.10:9091/",
            "UAT：https://uat.merchant.example/",
            "开发：http://203.0.113.11:9091/"
        )
        QMUIDialog.MenuDialogBuilder(this)
            .setTitle("当前环境：" + AppConstant.baseUrl)
            .addItems(runEnvs) { dialog, which ->
                val appConfig = PrefsUtil.getInstance("CONFIG_INFO")
                // Each branch stores one comma-joined string of a base URL and a second value, and
                // every branch sets config_is_debug to true; positions 0 and 2 share one second
                // value, and 1 and 3 share the other. An index outside 0 to 3 writes nothing but
                // still shows the toast.
                when (which) {
                    0 -> {
                        appConfig.putBoolean("config_is_debug", true)
                        appConfig.putString(
                            "config_url_baseurl",
                            "https://merchant.example/,YOUR_APP_KEY_PROD"
                        )
                    }
                    1 -> {
                        appConfig.putBoolean("config_is_debug", true)
                        appConfig.putString(
                            "config_url_baseurl",
                            "http://203.0.113.10:9091/,YOUR_APP_KEY_TEST"
                        )
                    }
                    2 -> {
                        appConfig.putBoolean("config_is_debug", true)
                        appConfig.putString(
                            "config_url_baseurl",
                            "https://uat.merchant.example/,YOUR_APP_KEY_PROD"
                        )
                    }
                    3 -> {
                        appConfig.putBoolean("config_is_debug", true)
                        appConfig.putString(
                            "config_url_baseurl",
                            "http://203.0.113.11:9091/,YOUR_APP_KEY_TEST"
                        )
                    }
                }
                // Only the CONFIG_INFO preferences change here; AppConstant.baseUrl is not
                // touched, so the dialog title keeps showing the value the running app loaded.
                ToastUtil.showLongToast(this@TestActivity, "环境已切换，请重启App生效！")
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * 群聊天进入
     */
    fun testGroupMsg() {
        val memberId = "821754114881505224"
        val text = TextMessage.obtain("群聊消息发送")
        val message = io.rong.imlib.model.Message.obtain(
            memberId,
            Conversation.ConversationType.GROUP,
            text
        )
        // The join, shop id and shop name fields are read from the current account session when
        // the request body is built.
        val am = AccountManager()

        // subscribeOn moves the request to the IO scheduler and observeOn brings onNext back to
        // the main thread, which startGroupChat needs because it opens a screen.
        ApiServices()
            .merchantService
            .createChatGroup(CreateChatV2Body().apply {
                joinId = am.accountNo
                this.memberId = "821754114881505224"
                shopsId = am.userId
                shopsName = am.shopName
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseBean<String>>() {
                override fun onNext(t: BaseBean<String>) {
                    // The string template turns a null data field into the text "null", which
                    // would then be used as the group id.
                    val sessionId = "${t.data}"
                    RongIM.getInstance().startGroupChat(
                        this@TestActivity,
                        sessionId,
                        "群聊名称"
                    )
                }
            })


    }

    //获取会话用户信息
    fun testimuserinfo() {
        // The response is ignored; the call only checks that the endpoint answers for this fixed
        // id.
        ApiServices()
            .merchantService
            .getImUserInfo("888888888")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Any>() { override fun onNext(t: Any) {} })


    }

    //EventBus测试
    internal object EventBusTestClickListener : View.OnClickListener {

        override fun onClick(view: View?) {
            Logger.d("H0y\t EventBus消息测试")
            // Delivered to subscribers registered on the default EventBus for the SetPayPswSuccess
            // type.
            EventBus.getDefault().post(SetPayPswSuccess())
        }

    }

    //空监听
    internal object EmptyClickListener : View.OnClickListener {

        /**
         * Does nothing on purpose, so the gson button stays clickable but inert.
         */
        override fun onClick(view: View?) {
        }

    }

    ///验证提交资料等信息
    internal object VerifyInfo1ClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            // Builds its own ApiServices because the object holds no state; the verification
            // result is discarded in onNext.
            ApiServices()
                .merchantService
                .getVerifyShopsPersonInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any>() { override fun onNext(t: Any) {} })
        }

    }

    ///验证面板信息
    internal object VerifyInfo2ClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            // Same pattern as the first verify listener, but for the enterprise bank information
            // endpoint.
            ApiServices()
                .merchantService
                .getVerifyEnterpriseBankInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any>() { override fun onNext(t: Any) {} })
        }

    }

}
