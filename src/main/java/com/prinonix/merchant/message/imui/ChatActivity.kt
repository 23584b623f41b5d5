/*
 * Runs a chat screen for either a one-to-one buyer conversation or a group chat, chosen from the
 * launching intent's URI. initData copies the URI path and query parameters into isGroup, mTitle
 * and mTargetId, and initBar, getBarTitle and initView read those fields, so what they produce
 * depends on initData having filled them. In a group chat the top bar gets a transfer button and a
 * recent-order view. The transfer button fetches the account list, shows it in a popup, then posts
 * the chosen account as the joiner and closes the screen. Names and portraits fetched from the
 * server are pushed into RongIM's user or group info cache.
 */
package com.prinonix.merchant.message.imui

import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.ChatGroupTransferAccountResultBody
import com.prinonix.merchant.api.body.IMUserInfoResultBody
import com.prinonix.merchant.api.body.TransChatV2Body
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.ToastUtil
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.popup.QMUIListPopup
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.rong.imkit.RongIM
import io.rong.imlib.model.Group
import io.rong.imlib.model.UserInfo
import kotlinx.android.synthetic.main.activity_chat.*

class ChatActivity : BaseActivity() {

    // Becomes true only when the URI path contains "group", and stays false if there is no URI at
    // all.
    var isGroup = false

    var mTitle: String? = null
    var mTargetId: String? = null

    override fun initBar() {

        mTopBar = topbar_white
        val bar = mTopBar

        // Inflated on every call, but only attached to the bar in the group branch below.
        var addRecentOrder: View = View.inflate(this, R.layout.layout_recent_order, null)
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        if (isGroup) {
            bar?.addRightTextButton("转接", QMUIViewHelper.generateViewId())
                    ?.let {
                        it.setTextColor(Color.parseColor("#29a3ff"))
                        it.setOnClickListener { v ->
                            loadAndShowTransferListPop(v)
                        }
                    }

            bar?.addRightView(addRecentOrder, QMUIViewHelper.generateViewId(), layoutParams)

            addRecentOrder.setOnClickListener {
                // In a group chat mTargetId holds the group id, so recent orders are looked up for
                // that group.
                RecentOrderListActivity.start(this, mTargetId)
            }

        }
    }

    override fun initView() {
        super.initView()
        // The call returns without a request for group chats or an empty target id, so only
        // private chats refresh the user info.
        forceRefreshIMUserInfo()
    }

    override fun initData() {
        super.initData()

        // A missing URI makes the path null, which toString turns into "null"; that does not
        // contain "group", so the screen falls back to a private chat.
        isGroup = (intent?.data?.path.toString().contains("group"))
        mTitle = intent?.data?.getQueryParameter("title")
        // Defaults to an empty string, so later isNullOrEmpty checks see "" instead of null when
        // the parameter is absent.
        mTargetId = intent?.data?.getQueryParameter("targetId") ?: ""
        Logger.d("uri:" + intent?.data?.toString())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chat
    }

    override fun getBarTitle(): String {
        return if (!isGroup) {
            // Without a title, a target id of 42 gives the fallback "买家42".
            mTitle ?: "买家$mTargetId"
        } else {
            if (mTitle.isNullOrEmpty()) {
                // Starts a request and returns an empty title for now; the real title is set when
                // forceRefreshGroupInfo's onNext runs.
                forceRefreshGroupInfo()
                ""
            } else {
                mTitle!!
            }
        }
    }

    override fun onBackPressed() {
        // The conversation fragment gets the back press first, and the activity only closes when
        // the fragment's onBackPressed returns false.
        if (supportFragmentManager.findFragmentById(R.id.conversation) != null) {
            val fragment = supportFragmentManager.findFragmentById(R.id.conversation) as MyConversationFragment
            if (!fragment.onBackPressed()) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }

    }

    /* 获取运营列表 */
    val roleMap = hashMapOf("1" to "管理员", "2" to "运营", "3" to "客服")
    private fun loadAndShowTransferListPop(view: View) {
        ApiServices()
                .merchantService
                .getAllAccountList()
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseListBean<ChatGroupTransferAccountResultBody>>() {
                    override fun onNext(bean: BaseListBean<ChatGroupTransferAccountResultBody>) {
                        val accountManager = AccountManager()
                        // Drops the logged-in account so it cannot be offered as a transfer
                        // target; a null or empty result shows no popup.
                        var list = bean.data
                                ?.filter { it -> it.accountNo != accountManager.accountNo }
                                ?.toMutableList()
                        if (list != null && list.isNotEmpty()) {
                            showListPop(view, list)
                        }
                    }
                })
    }

    /* 展开运营列表 */
    var listPopup: QMUIListPopup? = null
    private fun showListPop(view: View, data: MutableList<ChatGroupTransferAccountResultBody>) {
        val list = mutableListOf<String?>()
        // A label gets the role suffix only when accountRole is non-empty, e.g. role "2" gives
        // "name(运营)".
        data.mapTo(list) { if (it.accountRole != null && it.accountRole?.isNotEmpty()!!) "${it.accountName}(${roleMap[it.accountRole]})" else it.accountName }

        val adapter = ArrayAdapter(this, R.layout.item_list_pop, list)
        listPopup = QMUIListPopup(this, 1, adapter)
        // The popup is 150 by 250, passed through dp2px with this context. The clicked position
        // indexes data directly, so list and data must keep the same order and length.
        listPopup!!.create(QMUIDisplayHelper.dp2px(this, 150), QMUIDisplayHelper.dp2px(this, 250), AdapterView.OnItemClickListener { _, _, i, _ ->
            doTransfer(data[i].accountNo as String)
            listPopup!!.dismiss()
        })

        listPopup!!.show(view)
    }

    /* 拿到ID以后进行转接 */
    private fun doTransfer(accountNo: String) {
        // Shown before the request and hidden on both success and error, so the user cannot start
        // a second transfer meanwhile.
        loadingDialog.show()

        val body = TransChatV2Body()
        // The group being handed over is the current chat target, or "" if none was given.
        body.groupId = this.mTargetId ?: ""
        body.joinId = accountNo
        ApiServices()
                .merchantService
                .transferChatGroup(body)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<Any>>() {
                    override fun onNext(t: BaseBean<Any>) {
                        ToastUtil.showToast("转接成功")
                        loadingDialog.hide()
                        // After a successful transfer the screen closes.
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        // The dialog is hidden first, then the base observer handles the error.
                        super.onError(e)
                    }
                });
    }

    private fun forceRefreshIMUserInfo() {
        if (!mTargetId.isNullOrEmpty() && !isGroup) {
            ApiServices()
                    .merchantService
                    .getImUserInfo(mTargetId!!)
                    .compose(ResponseTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(object : BaseObserver<BaseBean<IMUserInfoResultBody>>() {
                        // Because observeOn uses Schedulers.io(), this runs off the main thread
                        // and only updates the RongIM cache. A missing nickname falls back to "买家"
                        // plus the id, and a missing portrait is parsed from an empty string.
                        override fun onNext(t: BaseBean<IMUserInfoResultBody>) {
                            val userInfo = UserInfo(mTargetId, t.data?.memNickname
                                    ?: ("买家" + mTargetId), Uri.parse(t.data?.memPortrait ?: ""))
                            RongIM.getInstance().refreshUserInfoCache(userInfo)
                        }
                    })
        }
    }

    private fun forceRefreshGroupInfo(){
        if (!mTargetId.isNullOrEmpty() && isGroup) {
            ApiServices()
                    .merchantService
                    .getChatGroupInfo(mTargetId!!)
                    .compose(ResponseTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<BaseBean<com.prinonix.merchant.api.body.ChatGroupInfoResultBody>>() {
                        override fun onNext(t: BaseBean<com.prinonix.merchant.api.body.ChatGroupInfoResultBody>) {
                            // The Group is built from the response's groupId, memNickname and
                            // memPortrait, and a missing portrait is parsed from an empty string.
                            val group = Group(t.data?.groupId, t.data?.memNickname, Uri.parse(t.data?.memPortrait ?: ""))
                            // This onNext runs on the main thread, so the title can be set here.
                            mTopBar?.setTitle(group.name)
                            RongIM.getInstance().refreshGroupInfoCache(group)
                        }

                    })
        }
    }
}
