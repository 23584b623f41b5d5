/*
 * Ties each screen to a session registry and to an EventBus subscription for as long as the
 * activity lives. It inflates the layout, with or without status-bar padding, then runs the
 * subclass hooks, and only after that styles the status bar and the top bar. Subclasses steer this
 * through the overridable getters, and must assign mTopBar inside a hook for the title and back
 * button to appear. Rx disposables passed to addSubscribe are disposed in onDestroy. API and
 * server error events are handled only by the activity SessionManager reports as current, which
 * turns them into a logout, a dialog or a toast.
 */
package com.prinonix.merchant.base

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import com.prinonix.merchant.login.EnterActivity
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.session.SessionManager
import com.prinonix.merchant.utils.ToastUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.umeng.socialize.UMShareAPI
import com.raldaro.datalib.bean.ApiExceptionEvent
import com.raldaro.datalib.bean.ServerExceptionEvent
import com.raldaro.toolslib.KeyboardUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base screen: registers with SessionManager and EventBus for its lifetime, runs initData,
 * initBar, initView in that order, then applies bar styling and the top bar title.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Read in onCreate only after initData, initBar and initView return, so it must be assigned by
     * then; if it is still null, no title or back button is applied.
     */
    var mTopBar: QMUITopBar?=null

    //储存rx 的 事件
    private var mCompositeDisposable: CompositeDisposable? = null

    /**
     * The dialog is built on the first read of loadingDialog, and onPause and onDestroy both read
     * it, so it is built by then at the latest.
     */
    private val loadingDialogLazy: Lazy<QMUITipDialog> = lazy {
        QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中").create()
    }
    val loadingDialog: QMUITipDialog
        get() = loadingDialogLazy.value

    /**
     * Replaced only when no earlier sign dialog is showing, so repeated 10001 errors leave at most
     * one of these dialogs on screen.
     */
    protected var invalidSignDialog: QMUIDialog ?=null
    private fun showInvalidSignDialog(msg : String) {
        if (invalidSignDialog==null){
            invalidSignDialog = QMUIDialog.MessageDialogBuilder(this).setTitle("提示")
                    .setMessage(msg)
                    .addAction("确定", DismissListener).create()
            invalidSignDialog!!.show()
        }else{
            // 如果当前没有显示，弹窗
            if (!invalidSignDialog!!.isShowing) {
                invalidSignDialog = QMUIDialog.MessageDialogBuilder(this).setTitle("提示")
                        .setMessage(msg)
                        .addAction("确定", DismissListener).create()
                invalidSignDialog!!.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results on to the UMeng share SDK, so share flows started from this screen get
        // their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SessionManager.getInstance().addActivity(this)
        // A layout id of 0, the default, means nothing is inflated here.
        if (getLayoutId() != 0) {
            if (!isDarkBar()) {
                // In light mode the status bar is made translucent below, so the root view is
                // padded by the status bar height to keep content from drawing under it.
                val view = LayoutInflater.from(this).inflate(getLayoutId(), null)
                view.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(this), 0, 0)
                setContentView(view)
            } else {
                setContentView(getLayoutId())
            }
        }
        // Registered before the init hooks run and unregistered in onDestroy, pairing registration
        // with the activity's lifetime.
        EventBus.getDefault().register(this)
        // initData runs before initBar and initView, and the bar title is read only after all
        // three, so a title may depend on data loaded here.
        initData()
        initBar()
        initView()

        if (!isDarkBar()) {
            QMUIStatusBarHelper.translucent(this)
            QMUIStatusBarHelper.setStatusBarLightMode(this)
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this)
        }
        if (hasBar() && mTopBar!=null){
            mTopBar!!.setTitle(getBarTitle())
            if (hasBackButton()) mTopBar!!.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing pending Rx work stops its callbacks from reaching a destroyed activity.
        clearSubscribe()
        if (loadingDialog != null) loadingDialog.dismiss()
        EventBus.getDefault().unregister(this)
        SessionManager.getInstance().removeActivity(this)
    }

    override fun onPause() {
        // Leaving the foreground hides the soft keyboard and closes any loading dialog.
        KeyboardUtils.hideKeyboard(this)
        if (loadingDialog != null) loadingDialog.dismiss()
        super.onPause()
    }

    //============================三部曲====================================
    protected open fun initBar(){

    }
    protected open fun initView(){

    }
    open fun initData(){
    }
    protected open fun getLayoutId(): Int {
        return 0
    }

    //===============================标题设置=========================================
    protected open fun getBarTitleId():Int{
        return 0
    }

    protected open fun getBarTitle():String {
        // With the default title id of 0 this returns an empty string instead of resolving a
        // resource.
        return if (getBarTitleId() == 0) "" else getString(getBarTitleId())
    }

    protected open fun isDarkBar():Boolean{
        return false
    }

    protected open fun hasBackButton():Boolean{
        return true
    }

    protected open fun hasBar():Boolean{
        return true
    }

    //添加事件
    protected fun addSubscribe(disposable: Disposable?) {
        // A null disposable is ignored, and after clearSubscribe the next add starts a new
        // container.
        if (disposable == null) return
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable!!.add(disposable)
    }

    //移除事件
    protected fun removeSubscribe(disposable: Disposable?) {
        if (disposable == null) return
        // Does nothing if no container exists; CompositeDisposable.remove also disposes the
        // removed item.
        mCompositeDisposable?.remove(disposable)
    }
    protected fun clearSubscribe() {
        mCompositeDisposable?.clear()
        mCompositeDisposable = null
    }

    //==============回调通知====================
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun eventbusAListener(event: Any) {
        // Every live BaseActivity is subscribed, so without this check one error would be handled
        // once for each open screen.
        if (SessionManager.getInstance().currentActivity() != this) return
        var eventStr: String
        when (event) {
            is ApiExceptionEvent -> {
                // A null or empty message becomes "未知错误"; this fallback is used only by the toast
                // branch below.
                eventStr = if (event.msg.isNullOrEmpty()) "未知错误" else event.msg
                when(event.code){
                    // Session expiry clears the stored login, calls logoutRongIM, finishes every
                    // tracked activity and opens EnterActivity with the raw message.
                    401->{
                        AccountManager().removeAllLoginInfo()
                        AccountManager().logoutRongIM()
                        SessionManager.getInstance().finishAllActivity()
                        EnterActivity.startWithMessage(this, event.msg)
                    }
                    10001->{
                        // Only a null message gets the fallback text; an empty message is shown as
                        // it is.
                        showInvalidSignDialog(event.msg ?: "网络开小差了，请稍后重试")
                    }
                    else->{
                        ToastUtil.showToast(eventStr)
                    }
                }
            }

            is ServerExceptionEvent -> {
                // Server exceptions always end in a toast with the same fallback as above.
                eventStr = if (event.msg.isNullOrEmpty())"未知错误" else  event.msg
                ToastUtil.showToast(eventStr)

            }
        }
    }
}
