/*
 * Builds the account tab: it shows the shop name, status and avatar, and routes each row click to
 * a screen, dialog or request. Data comes from AccountManager. When onVisible fires, either the
 * cached values are drawn or, when indexNoticeBarType is non-zero, the user center is fetched,
 * saved back into AccountManager and then drawn. An EventBus subscription and a local broadcast
 * receiver are registered in initView and released in onDestroyView, and they trigger avatar
 * reloads and silent refreshes. Opinion submission and logout go through dialogs whose callbacks
 * start network calls observed on the main thread.
 */
package com.prinonix.merchant.index

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.SubmitOpinionBody
import com.prinonix.merchant.api.body.UserCenter
import com.prinonix.merchant.base.LazyFragment
import com.prinonix.merchant.fund.DealPwdActivity
import com.prinonix.merchant.fund.FundActivity
import com.prinonix.merchant.mine.AccountSafeActivity
import com.prinonix.merchant.mine.PhraseManageActivity
import com.prinonix.merchant.mine.UserInfoActivity
import com.prinonix.merchant.model.LoadUserAvatarEvent
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.sales.SalesActivity
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.ClickGuard
import com.prinonix.merchant.utils.getAvatarRequestOptions
import com.prinonix.merchant.utils.getImageUrl1000
import com.prinonix.merchant.utils.setHintWithSize
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.verify.VerifyShopInfoActivity
import com.prinonix.merchant.verify.check.VerifyStatusChecker
import com.prinonix.merchant.verify.enterprise.VerifyEnterpriseInfoActivity
import com.prinonix.merchant.view.AbsCustomDialog
import com.prinonix.merchant.view.MineItemLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.KeyboardUtils
import com.raldaro.toolslib.PermissionUtils
import com.raldaro.toolslib.PhoneUtils
import com.raldaro.widgetlib.dialog.DialogUtils
import com.raldaro.widgetlib.dialog.OnDialogClickListener
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * desc   : 我的信息
 */
class MineFragment : LazyFragment(), View.OnClickListener {

    /**
     * Assigned in initView, so they must not be touched before the view has been created.
     */
    lateinit var layoutUserInfo: RelativeLayout
    lateinit var layoutFund: MineItemLayout
    lateinit var layoutAccountSafe: MineItemLayout
    lateinit var layoutPhrase: MineItemLayout
    lateinit var layoutClient: MineItemLayout
    lateinit var logout: TextView
    lateinit var layoutAccountPay: MineItemLayout
    lateinit var layoutAccountTicket: MineItemLayout

    lateinit var mName: TextView
    lateinit var mStatus: TextView
    lateinit var mAvatar: ImageView

    /**
     * Holds the most recently opened feedback dialog so the submit success callback can clear its
     * text.
     */
    var mClientServiceDialog: ClientServiceDialog? = null

    // Whether mBroadcastReceiver has been registered
    var mReceiver = false
    /**
     * An inner class, so it can call back into this fragment's refresh.
     */
    val mBroadcastReceiver = SafeBroadcastReceiver()

    override fun getLayoutId() = R.layout.fragment_mine

    /**
     * Binds the views, routes every row click to onClick, and subscribes to EventBus and the local
     * broadcast that the payment password screen sends.
     */
    override fun initView(view: View) {
        EventBus.getDefault().register(this)
        layoutUserInfo = view.findViewById(R.id.layout_user_info)
        layoutFund = view.findViewById(R.id.layout_fund)
        layoutAccountSafe = view.findViewById(R.id.layout_account_safe)
        layoutPhrase = view.findViewById(R.id.layout_phrase_manage)
        layoutClient = view.findViewById(R.id.layout_client)
        logout = view.findViewById(R.id.logout)
        layoutAccountPay = view.findViewById(R.id.layout_account_pay)
        layoutAccountTicket = view.findViewById(R.id.layout_account_ticket)

        mName = view.findViewById(R.id.name)
        mStatus = view.findViewById(R.id.status)
        mAvatar = view.findViewById(R.id.avatar)
        layoutUserInfo.setOnClickListener(this)
        layoutFund.setOnClickListener(this)
        layoutAccountSafe.setOnClickListener(this)
        layoutPhrase.setOnClickListener(this)
        layoutClient.setOnClickListener(this)
        logout.setOnClickListener(this)
        layoutAccountPay.setOnClickListener(this)
        layoutAccountTicket.setOnClickListener(this)
        view.findViewById<View>(R.id.layout_opinion).setOnClickListener(this)

        // The flag is set before registering so a second initView on the same instance does not
        // register the receiver twice.
        if (!mReceiver) {
            mReceiver = true
            val filter = IntentFilter()
            filter.addAction("actPswSetSuccess")
            LocalBroadcastManager.getInstance(context!!).registerReceiver(mBroadcastReceiver, filter)
        }
    }

    override fun onFirstInvisible() {
    }

    override fun onFirstVisible() {
    }

    /**
     * Each time this is called, the header is refreshed from cache or from the server.
     */
    override fun onVisible() {
        requestOrLoadUserInfo()
    }

    override fun onInvisible() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            // A type of 1 opens shop verification and a type of 2 opens enterprise verification;
            // any other value, 0 or 9 included, opens the plain user info screen.
            R.id.layout_user_info -> {
                val status = AccountManager().indexNoticeBarType
                val phone = AccountManager().userPhone
                val userId = AccountManager().userId
                if (status == 1) {
                    VerifyShopInfoActivity.launch(activity, phone, userId)
                } else if (status == 2) {
                    VerifyEnterpriseInfoActivity.launch(activity, userId)
                } else {
                    startActivity(Intent(activity, UserInfoActivity::class.java))
                }
            }

            // A type of 9 blocks fund, account safety, payment and ticket entries with the
            // closed-shop tip, while phrase, client and opinion entries stay reachable.
            R.id.layout_fund -> {
                if (AccountManager().indexNoticeBarType == 9) {
                    showTipDialog("店铺已关闭，暂无法操作")
                } else {
                    startActivity(Intent(activity, FundActivity::class.java))
                }
            }

            R.id.layout_account_safe -> {
                if (AccountManager().indexNoticeBarType == 9) {
                    showTipDialog("店铺已关闭，暂无法操作")
                } else {
                    startActivity(Intent(activity, AccountSafeActivity::class.java))
                }
            }
            R.id.layout_account_pay -> {
                if (AccountManager().indexNoticeBarType == 9) {
                    showTipDialog("店铺已关闭，暂无法操作")
                } else {
                    // This entry also needs permission code "36"; without it a toast is shown and
                    // nothing opens.
                    if (!AccountManager().hasPermission("36")) {
                        ToastUtil.showToast("请联系管理员申请权限")
                        return
                    }
                    // The mode follows the stored deal password: null or empty starts
                    // DealPwdActivity with 0, and any value starts it with 1.
                    val dealPwd = AccountManager().busiDealpwd
                    if (dealPwd.isNullOrEmpty()) {
                        DealPwdActivity.start(activity, 0)
                    } else {
                        DealPwdActivity.start(activity, 1)
                    }
                }
            }
            R.id.layout_account_ticket -> {
                if (AccountManager().indexNoticeBarType == 9) {
                    showTipDialog("店铺已关闭，暂无法操作")
                } else {
                    // Opens SalesActivity only if the verify checker returns true and ClickGuard
                    // currently allows the click.
                    val checker = VerifyStatusChecker()
                    if (checker.handleVerifyType(context!!)) {
                        if (ClickGuard.canClick()) {
                            startActivity(Intent(context, SalesActivity::class.java))
                        }
                    }
                }
            }

            R.id.layout_phrase_manage -> {
                startActivity(Intent(context, PhraseManageActivity::class.java))
            }

            R.id.layout_client -> {
                showCallDialog()
            }

            R.id.layout_opinion -> {
                mClientServiceDialog = ClientServiceDialog(context!!)
                // A null submission is passed on as an empty string so submitOpinion always gets a
                // non-null body.
                mClientServiceDialog?.listener = object : ClientServiceDialog.OnSubmitListener {
                    override fun onSubmit(content: String?) {
                        submitOpinion(content ?: "")
                    }
                }
                mClientServiceDialog?.show()
            }

            // Asks for confirmation first; only the confirm action starts the logout request.
            R.id.logout -> {
                QMUIDialog.MessageDialogBuilder(activity)
                    .setTitle("提示")
                    .setMessage("确定退出登录？")
                    .addAction("取消", CancelActionListener)
                    .addAction("确定", object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog, index: Int) {
                            // The dialog is dismissed before the request so it does not stay on
                            // screen while the app moves to EnterActivity.
                            dialog.dismiss()
                            doLogout()
                        }
                    })
                    .create().show()
            }
        }
    }

    private fun doLogout() {
        AccountManager().doLogout(LogoutSubscriber())
    }

    /**
     * A type of 0 draws straight from AccountManager's cache; for example, a type of 2 first
     * fetches the user center and then draws.
     */
    private fun requestOrLoadUserInfo() {
        if (AccountManager().indexNoticeBarType == 0) {
            Logger.d("load user info")
            loadUserInfo()
        } else {
            requestAndLoadUserInfo()
        }
    }

    /**
     * Reads everything from AccountManager, so callers must save fresh data before calling it; the
     * payment row shows its tip when no deal password is stored.
     */
    private fun loadUserInfo() {
        // Posting defers the view updates to a later pass of the calling thread's message loop.
        Handler().post {
            mName.text = AccountManager().shopName
            mStatus.text = AccountManager().userStatusStr
            layoutAccountPay.setTipVisibilety(AccountManager().busiDealpwd.isNullOrEmpty())
            try {
                Glide.with(this@MineFragment)
                    .load(getImageUrl1000(AccountManager().userAvatar))
                    .apply(getAvatarRequestOptions())
                    .into(mAvatar)
            } catch (e: Exception) {

            }

        }
    }

    /**
     * showLoading defaults to true for visible refreshes; the broadcast path passes false to
     * refresh without the loading dialog.
     */
    private fun requestAndLoadUserInfo(showLoading: Boolean = true) {
        if (showLoading) {
            loadingDialog.show()
        }
        val service = ApiServices().merchantService
        service.getUserCenter().compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseBean<UserCenter>>() {
                override fun onNext(bean: BaseBean<UserCenter>) {
                    // Saving must come before loadUserInfo, which reads only from AccountManager;
                    // reversing the order would draw the old values.
                    AccountManager().saveUserInfo(bean.data)
                    loadingDialog.hide()
                    loadUserInfo()
                }

                // Hides the loading dialog first, then leaves error reporting to BaseObserver.
                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    super.onError(e)
                }

            })
    }

    /**
     * Undoes both registrations from initView; the receiver is unregistered only when the flag
     * records that it was registered.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        if (mReceiver) {
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(mBroadcastReceiver)
        }
        super.onDestroyView()
    }

    /**
     * Reloads only the avatar on the main thread when another screen posts LoadUserAvatarEvent,
     * without refetching the rest of the header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoadUserAvatarEvent) {
        Glide.with(this)
            .load(getImageUrl1000(AccountManager().userAvatar))
            .apply(getAvatarRequestOptions())
            .into(mAvatar)
    }

    /**
     * Calling takes two steps: a confirmation dialog, then a runtime CALL_PHONE request, and the
     * call is placed only when it is granted. The host context is cast to Activity, so this
     * fragment must sit in an Activity.
     */
    private fun showCallDialog() {
        DialogUtils
            .getInstance()
            .showDialog(context as Activity, "拨打官方客服电话？", "021-00000000", "取消", "确认", object : OnDialogClickListener {
                override fun onConfirm() {
                    PermissionUtils
                        .getInstance()
                        .requestPermissions(
                            context as Activity,
                            arrayOf(Manifest.permission.CALL_PHONE),
                            object : PermissionUtils.OnPermissionListener {
                                override fun onDenied() {
                                    ToastUtil.showToast("权限未通过，请通过权限后再尝试")
                                }

                                override fun onGranted() {
                                    PhoneUtils
                                        .callPhone(context as Activity, "021-00000000")
                                }
                            }
                        )
                }

                // Cancelling simply closes the dialog, with no further action.
                override fun onCancel() {
                }
            })
    }

    /**
     * Shows a single-button notice that is closed by ConfirmActionListener.
     */
    private fun showTipDialog(msg: String) {
        QMUIDialog.MessageDialogBuilder(context)
            .setTitle("提示")
            .setMessage(msg)
            .addAction("确定", ConfirmActionListener)
            .create().show()
    }

    /**
     * 意见提交
     */
    fun submitOpinion(content: String) {
        // The body is tagged with the current shop's id and name from AccountManager, alongside
        // the typed text.
        loadingDialog.show()

        val body = SubmitOpinionBody()
        body.content = content
        body.shopsId = AccountManager().userId
        body.shopsName = AccountManager().shopName

        val service = ApiServices().merchantService
        service.submitOpinion(body).compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseBean<Any>>() {
                // On success the open dialog's field is emptied and the cursor reset, but the
                // dialog itself is left showing.
                override fun onNext(bean: BaseBean<Any>) {
                    mClientServiceDialog?.editText?.setText("")
                    mClientServiceDialog?.editText?.setSelection(0)
                    loadingDialog.hide()
                    ToastUtil.showToast("提交成功")
                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    super.onError(e)
                }
            })
    }

    /**
     * Listens for the payment password broadcast so the payment row's tip updates after a password
     * is set.
     */
    inner class SafeBroadcastReceiver : BroadcastReceiver() {
        // Refreshes the user info silently once the payment password has been set
        override fun onReceive(context: Context?, intent: Intent?) {
            // Any other action, or a null intent, is ignored.
            if (intent != null && intent.action.equals("actPswSetSuccess")) {
                requestAndLoadUserInfo(false)
            }
        }
    }

    /**
     * A feedback dialog with a text field whose submit button hands the text to listener; it never
     * calls the network itself.
     */
    class ClientServiceDialog(context: Context) : AbsCustomDialog(context) {

        lateinit var editText: EditText
        var listener: OnSubmitListener? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The views exist only after onCreate runs on show, which is why editText is lateinit.
            val rootView = View.inflate(mContext, R.layout.dialog_client_service, null)
            setContentView(rootView)
            applyWindowLayout()
            editText = rootView.findViewById(R.id.edit)
            setHintWithSize(editText, "请输入内容，平台客户会尽快联系你", 14)
            // Submitting does not dismiss the dialog; the owner decides what happens after the
            // request.
            rootView.findViewById<TextView>(R.id.btn_submit).setOnClickListener {
                listener?.onSubmit(editText.text.toString())
            }
            // Cancel dismisses the dialog and then hides the keyboard, which needs mContext to be
            // an Activity.
            rootView.findViewById<TextView>(R.id.cancel).setOnClickListener {
                dismiss()
                KeyboardUtils
                    .hideKeyboard(mContext as Activity)
            }
        }

        /**
         * Receives the raw field text; the fragment replaces null with an empty string.
         */
        interface OnSubmitListener {
            fun onSubmit(content: String?)
        }
    }
}
