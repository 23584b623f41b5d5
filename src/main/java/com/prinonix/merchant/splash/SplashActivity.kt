/*
 * Decides what the app shows at launch and where the user goes next. On a first run (CONFIG_INFO
 * has no true splash_showed) it shows a three-page welcome pager plus the user-protocol dialog.
 * Otherwise it shows a 3-second ad countdown or a 600 ms plain splash, depending on mHasAd. Each
 * of these paths ends in goActivity, which opens EnterActivity or runs the login refresh chain
 * (goLogin, then loadShopsDetailInfo, then MainActivity). EventBus protocol events are received
 * between onCreate and onDestroy, and countdown subscriptions are held in one CompositeDisposable
 * that is cleared on destroy.
 */
package com.prinonix.merchant.splash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.view.View
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.MultiUserInfoResultBody
import com.prinonix.merchant.api.body.UserCenter
import com.prinonix.merchant.app.AppInitializer
import com.prinonix.merchant.index.MainActivity
import com.prinonix.merchant.login.EnterActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.protocol.ProtocolEvent
import com.prinonix.merchant.protocol.PreferenceUtils
import com.prinonix.merchant.protocol.UserProtocolDialog
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.session.MultiAccountManager
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.CountDownTimer
import com.raldaro.toolslib.PrefsUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_splash.*
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SplashActivity : Activity() {

    /**
     * USER_INFO store, used here only for the first-start flag.
     */
    private val mPrefsUtil: PrefsUtil = PrefsUtil.getInstance("USER_INFO")
    /**
     * Created lazily by addSubscribe and reset to null by clearSubscribe, so null means nothing is
     * being held.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Read once by initView to choose the countdown over the plain splash; it starts false.
     */
    var mHasAd = false

    /**
     * When the flag reads true it is written back as false before EnterActivity opens, so the next
     * launch goes through goLogin instead.
     */
    private fun goActivity() {
        if (mPrefsUtil.getBoolean("user_is_first_start_app")) {
            mPrefsUtil.putBoolean("user_is_first_start_app", false)
            startActivity(Intent(this@SplashActivity, EnterActivity::class.java))
            finish()
        } else {
            goLogin()
        }
    }

    /**
     * Runs only after the user-center request succeeds. The saved login name and password are read
     * before the request so they can be stored with the shop details in the multi-account list.
     */
    private fun loadShopsDetailInfo() {
        val userName = PrefsUtil.getInstance("LOGIN_INFO").getString("user_login_name")
        val password = PrefsUtil.getInstance("LOGIN_INFO").getString("user_password")
        val accountNo = AccountManager().accountNo
        ApiServices().merchantService
                .getMultiUserInfo(accountNo)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseListBean<MultiUserInfoResultBody>>() {
                    override fun onNext(bean: BaseListBean<MultiUserInfoResultBody>) {
                        Logger.d(bean.data)
                        // A null or empty list skips the save but still opens MainActivity.
                        if (bean.data != null && !bean.data!!.isEmpty()) {
                            // Only the first shop is used, and a null busiName or shopsPortrait is
                            // stored as an empty string.
                            val detail = bean.data!![0]
                            AccountManager().let {
                                MultiAccountManager().saveUserToUsers(
                                        it.accountNo,
                                        userName,
                                        password,
                                        detail.busiName ?: "",
                                        detail.shopsPortrait ?: ""
                                )
                            }
                        }
                        MainActivity.start(this@SplashActivity)

                    }

                    // A failure wipes the login info, so the next launch treats the user as logged
                    // out.
                    override fun onError(e1: Throwable) {
                        AccountManager().removeAllLoginInfo()
                        startActivity(Intent(this@SplashActivity, EnterActivity::class.java))
                        super.onError(e1)
                    }
                })
    }

    /**
     * Registers for protocol events before initView can show the protocol dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        EventBus.getDefault().register(this)
        setImmersionBar()
        initView()
    }

    /**
     * Clearing disposes whatever the countdown passed to addSubscribe, so its ticks stop touching
     * views after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearSubscribe()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Full-screen splash: the bars are hidden and made transparent, and the status-bar text is
     * dark.
     */
    private fun setImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.color_333333)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .transparentNavigationBar()
                .transparentBar()
                .init()
    }

    /**
     * 关闭登录页面
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun closeLoginPage(event: ProtocolEvent.ProtocolDeclinedEvent) {
        // Declining the protocol closes the splash and ends the launch.
        finish()
    }

    /**
     * 同意用户协议后进行初始化
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun confirmPermissionPage(event: ProtocolEvent.ProtocolAcceptedEvent) {
        // Initialization waits for consent and runs in this order. With POSTING it runs on the
        // thread that posted the event.
        AppInitializer.initComponents(applicationContext)
        AppInitializer.initServices(applicationContext)
        AppInitializer.initLibraries(applicationContext)
        AppInitializer.initModules(applicationContext)
    }

    /**
     * A logged-in user's user center is refreshed and saved, and then shop info is loaded. Any
     * failure clears the login info and falls back to EnterActivity.
     */
    fun goLogin() {
        if (AccountManager().isLogin) {
            AccountManager().requestUserCenter(object : BaseObserver<BaseBean<UserCenter>>() {
                override fun onNext(bean: BaseBean<UserCenter>) {
                    AccountManager().saveUserInfo(bean.data)
                    loadShopsDetailInfo()
                }

                override fun onError(e1: Throwable) {
                    super.onError(e1)
                    AccountManager().removeAllLoginInfo()
                    startActivity(Intent(this@SplashActivity, EnterActivity::class.java))
                }
            })
        } else {
            // No login means going straight to EnterActivity and finishing the splash.
            startActivity(Intent(this@SplashActivity, EnterActivity::class.java))
            finish()
        }
    }

    fun initView() {
        // splash_showed is set only by the last pager page's button, so the pager and protocol
        // check return on every launch until that button is tapped.
        val sps = PrefsUtil.getInstance("CONFIG_INFO")
        if (!sps.getBoolean("splash_showed")) {
            //首次 显示引导页 弹出用户协议
            showPager()
            alertUserProtocol(this)
        } else {
            if (mHasAd) {
                showDownTime()
            } else {
                showSplash()
            }
        }
    }

    /**
     * Shows the ad frame with a 3-second countdown whose label updates on each tick; completing
     * the countdown navigates via goActivity.
     */
    fun showDownTime() {
        splash_welcome_rl.visibility = View.GONE
        splash_ad_fl.visibility = View.VISIBLE
        val downTime = CountDownTimer()
        downTime.start(3, object : CountDownTimer.CountDownListener {
            override fun onTick(i: Int) {
                splash_tv_time.text = "跳过：$i s"
            }

            override fun onCancel() {

            }

            // The subscription is kept so onDestroy can dispose it.
            override fun onSubscribe(disposable: Disposable) {
                addSubscribe(disposable)
            }

            override fun onComplete() {
                goActivity()
            }
        })
        // Skipping cancels the timer and disables the label, so repeated taps do not call
        // goActivity again.
        splash_tv_time.setOnClickListener {
            downTime.cancel()
            splash_tv_time.isEnabled = false
            splash_tv_time.isClickable = false
            goActivity()
        }
    }

    /**
     * Shows the welcome frame with three inflated pages. Swiping moves the indicator, and the
     * third page's button leads onward.
     */
    fun showPager() {
        splash_welcome_rl.visibility = View.VISIBLE
        splash_ad_fl.visibility = View.GONE

        val inflater = layoutInflater
        val v1 = inflater.inflate(R.layout.splash_welcome_zero, null)
        val v2 = inflater.inflate(R.layout.splash_welcome_one, null)
        val v3 = inflater.inflate(R.layout.splash_welcome_two, null)

        val views = ArrayList<View>()
        views.add(v1)
        views.add(v2)
        views.add(v3)

        val vpAdapter = SplashWelcomeAdapter(views)

        splash_welcome_viewpager.adapter = vpAdapter
        splash_welcome_viewpager.currentItem = 0
        // The indicator count of 3 matches the three views added above; change both together.
        splash_welcome_indicator.setNumber(3)
        splash_welcome_indicator.setPosition(0)
        splash_welcome_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                splash_welcome_indicator.setPosition(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Only the third page has the button that records the pager as seen and moves on.
        v3.findViewById<QMUIRoundButton>(R.id.splash_welcome_btn).setOnClickListener {
            val configSps = PrefsUtil.getInstance("CONFIG_INFO")
            configSps.putBoolean("splash_showed", true)
            goActivity()
        }
    }

    /**
     * Hides both frames and calls goActivity after 600 ms on this thread's looper; this delay is
     * not tracked by the CompositeDisposable.
     */
    fun showSplash() {
        splash_welcome_rl.visibility = View.GONE
        splash_ad_fl.visibility = View.GONE
        Handler().postDelayed({
            goActivity()
        }, 600)
    }


    /**
     * 弹出用户协议对话框
     */
    fun alertUserProtocol(context: Context) {
        // Only a stored 0, which is also the default, shows the dialog.
        val isUserProtocol = PreferenceUtils.getPreference(context, "isUserProtocol", 0) as Int
        if (isUserProtocol == 0) {
            val dialog = UserProtocolDialog(context)
            dialog.show()
        }
    }

    /**
     * A null disposable is ignored; otherwise the container is created on first use.
     */
    protected fun addSubscribe(disposable: Disposable?) {
        if (disposable == null) return
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable!!.add(disposable)
    }

    /**
     * After clear the field is nulled, so a later addSubscribe starts a fresh container.
     */
    protected fun clearSubscribe() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.clear()
            mCompositeDisposable = null
        }
    }

}
