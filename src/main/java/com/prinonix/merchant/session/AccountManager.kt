/*
 * AccountManager keeps the merchant session in two preference stores, "USER_INFO" for session data
 * and "LOGIN_INFO" for saved credentials. It wraps the login, logout and user-center calls as
 * RxJava chains that run on the io scheduler and deliver results to the caller's observer on the
 * main thread. A successful login stores the token, avatar, IM token and account number before it
 * fetches the user center, but the user-center body is stored only when someone calls
 * saveUserInfo. The profile getters re-read and re-parse the stored JSON on every access, so they
 * always reflect the latest saveUserInfo without any cached field.
 */
package com.prinonix.merchant.session

import com.prinonix.merchant.api.body.LoginBean
import com.prinonix.merchant.api.body.LoginBody
import com.prinonix.merchant.api.body.UserCenter
import com.prinonix.merchant.message.systemmessage.SystemMsg
import com.prinonix.merchant.message.systemmessage.SystemMsgDbHelper
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.utils.ToastUtil
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.ApiException
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.PrefsUtil
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient

class AccountManager {

    class DataBean(val first: String, val second: String)

    /**
     * Runs the login request and then the user-center request. A response code other than 200
     * throws ApiException inside flatMap, which ends the stream with an error for apiObserver. In
     * that case nothing is saved and the second request is never sent. ResponseTransformer comes
     * after flatMap, so it sees only the user-center response.
     */
    fun doLogin(loginName: String, pwd: String, apiObserver: BaseObserver<BaseBean<UserCenter>>) {
        ApiServices().merchantService
            .login(LoginBody(loginName, pwd))
            .flatMap(object : Function<BaseBean<LoginBean>, ObservableSource<BaseBean<UserCenter>>> {
                override fun apply(t: BaseBean<LoginBean>): ObservableSource<BaseBean<UserCenter>> {
                    if (t.code != 200) {
                        throw ApiException(t.code, t.msg)
                    }
                    // These saves run on the io thread before the user-center request starts. If
                    // that request later fails, the new token and IM token stay stored. Null
                    // fields in the response are stored as empty strings.
                    MobclickAgent.onProfileSignIn(t.data?.accountNo)
                    saveToken(t.data?.token ?: "")
                    saveAvatar(t.data?.shopsPortrait ?: "")
                    saveIMToken(t.data?.ryToken ?: "")
                    saveAccountNo(t.data?.accountNo ?: "")
                    //数据权限
                    savePermission(t.data?.shopsAppPermission ?: "")
                    // apiObserver receives this user-center result. saveUserInfo is not called
                    // here, so the caller must persist it for the profile getters to see it.
                    return ApiServices().merchantService
                        .getUserCenter()
                }

            })
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(apiObserver)
    }

    /**
     * These three maps turn server codes into display labels. The shop status keys are two-digit
     * codes such as "03", which match the values of userStatus.
     */
    val shopSellTypeMap = hashMapOf("1" to "普通商品", "2" to "虚拟商品", "3" to "医药健康")

    val shopTypeMap = hashMapOf("1" to "自然人", "2" to "个体工商户", "3" to "企业用户")

    val shopStatusMap = hashMapOf("01" to "未认证", "02" to "认证中", "03" to "已认证", "04" to "认证失败")

    /**
     * Only notifies the server. Local session data is left in place until removeAllLoginInfo is
     * called.
     */
    fun doLogout(apiObserver: BaseObserver<BaseBean<Any>>) {
        ApiServices().merchantService
            .logout()
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(apiObserver)
    }

    fun requestUserCenter(apiObserver: BaseObserver<BaseBean<UserCenter>>) {
        ApiServices().merchantService
            .getUserCenter()
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(apiObserver)
    }

    /**
     * Depends only on the stored token. A login response with a null token stores "", so isLogin
     * stays false.
     */
    val isLogin: Boolean
        get() = token.isNotEmpty()

    fun saveToken(token: String) {
        removeToken()
        PrefsUtil.getInstance("USER_INFO").putString("user_token", token)
    }

    private fun removeToken() {
        PrefsUtil.getInstance("USER_INFO").remove("user_token")
    }

    fun saveAvatar(url: String?) {
        removeAvatar()
        PrefsUtil.getInstance("USER_INFO").putString("user_avatar", url ?: "")
    }

    private fun removeAvatar() {
        PrefsUtil.getInstance("USER_INFO").remove("user_avatar")
    }

    val token: String
        get() = PrefsUtil.getInstance("USER_INFO").getString("user_token")

    /**
     * The JSON is parsed anew on every call. An empty or malformed value yields a default
     * UserCenter, so callers never get null or an exception, and the getters below fall back to
     * their own defaults.
     */
    val userInfoJson: UserCenter
        get() {
            val json = PrefsUtil.getInstance("USER_INFO").getString("user_info_json")
            if (json.isEmpty()) {
                return UserCenter()
            } else {
                return try {
                    Gson().fromJson(json, UserCenter::class.java)
                } catch (e: Exception) {
                    UserCenter()
                }
            }
        }


    /**
     * Falls back to a placeholder shop name when the stored info has none.
     */
    val shopName: String
        get() = userInfoJson.shopsName ?: "示例店铺"

    val userId:String
        get() = userInfoJson.shopsId?:""
    val userName: String
        get() = userInfoJson.busiName ?: ""

    val userPhone: String
        get() = userInfoJson.busiPhone ?: ""

    val userAvatar: String
        get() = PrefsUtil.getInstance("USER_INFO").getString("user_avatar")

    val shopQrCode: String
        get() = userInfoJson.shopsQrcode ?: ""

    val userType: String
        get() = userInfoJson.shopsType ?: ""

    /**
     * Status is checked first, and inner checks run in order, so the first match wins. For
     * example, status "01" gives 1 and "04" gives 6. Status "03" with isHelppoor "1" gives 0 when
     * bond is "0" and 5 for any other bond. Status "03" with isHelppoor null gives 7. Status "05"
     * gives 9, and any other status, including empty, gives 0.
     */
    val indexNoticeBarType: Int
        get() {
            //根据店铺状态、类型、入驻状态和保证金返回首页通知栏类型
            val center = userInfoJson
            val type: String? = center.shopsType
            //01未认证 02认证中 03已认证 04认证失败
            val status: String? = center.shopsStatus
            val road: String? = center.setinStatus
            val bond: String? = center.shopsBond
            //公益账户
            val helppor: String? = center.isHelppoor

            if (status == "01") {
                return 1
            }

            if (status == "04") {
                return 6
            }

            // While status is "02", type "1" gives 3 before road is checked. Otherwise road "2"
            // gives 2. Road "3" gives 3 for type "2" and 8 for any other type, such as "3". Any
            // other road gives 3.
            if (status == "02") {
                if (type == "1") {
                    return 3
                }

                if (road == "2") {
                    return 2
                }
                if (road == "3") {
                    if (type == "2") {
                        return 3
                    }

                    return 8
                }
                return 3
            }

            if (status == "03") {
                if (helppor == "0") {
                    return 0
                }
                if (helppor == "1") {
                    if (bond == "0") {
                        return 0
                    }
                    return 5
                }
                return 7
            }

            if (status == "05") {
                return 9
            }

            return 0
        }

    /**
     * Looks up the label for the current status code. A code outside the map, or an empty code,
     * returns the fallback label.
     */
    val userStatusStr: String
        get() = shopStatusMap[userStatus] ?: "其他"

    val userStatus: String
        get() = userInfoJson.shopsStatus ?: ""

    val userTypeStr: String
        get() = shopTypeMap[userType] ?: "其他"

    val setinStatus: String
        get() = userInfoJson.setinStatus ?: ""

    val busiDealpwd: String
        get() = userInfoJson.busiDealpwd?:""


    /**
     * Permissions come from the stored user info, not from the login response.
     */
    val permission: String
        get() = userInfoJson.shopsAppPermission?:""


    
    val accountNo: String
        get() = PrefsUtil.getInstance("USER_INFO").getString("account_no")

    fun saveAccountNo(accountNo: String) {
        removeAccountNo()
        PrefsUtil.getInstance("USER_INFO").putString("account_no", accountNo)
    }

    fun removeAccountNo() {
        PrefsUtil.getInstance("USER_INFO").remove("account_no")
    }

    fun saveIMToken(token: String) {
        removeIMToken()
        PrefsUtil.getInstance("USER_INFO").putString("im_token", token)
    }

    /**
     * Also logs the RongIM client out. Because saveIMToken calls this first, each login ends the
     * current IM session before the new token is stored.
     */
    fun removeIMToken() {
        PrefsUtil.getInstance("USER_INFO").remove("im_token")

        logoutRongIM()
    }

    fun logoutRongIM() {
        //清除融云缓存
        RongIMClient.getInstance().logout()
    }

    /**
     * Clears the session keys in "USER_INFO" only. The saved name and password in "LOGIN_INFO"
     * survive, so doLoginInternal can still sign in afterwards. The debug keys are also left
     * alone.
     */
    fun removeAllLoginInfo() {
        removeToken()
        removeAvatar()
        removeIMToken()
        removeUserInfo()
        removeAccountNo()
        removePermission()
    }

    fun removePermission() {
        PrefsUtil.getInstance("USER_INFO").remove("user_permission")
    }

    /**
     * A null argument returns early and keeps the previously stored info.
     */
    fun saveUserInfo(userCenter: UserCenter?) {
        if (userCenter == null) {
            return
        }
        removeUserInfo()
        PrefsUtil.getInstance("USER_INFO").putString("user_info_json", Gson().toJson(userCenter))
    }

    fun removeUserInfo() {
        PrefsUtil.getInstance("USER_INFO").remove("user_info_json")
    }

    /**
     * Only saveLoginInfo calls this, to clear the old pair before writing the new one.
     */
    private fun removeLoginInfo() {
        PrefsUtil.getInstance("LOGIN_INFO").remove("user_login_name")
        PrefsUtil.getInstance("LOGIN_INFO").remove("user_password")
    }

    fun savePermission(permission: String) {
        //权限从已保存的用户信息中读取，这里不做存储
    }

    /**
     * Same chain as doLogin, but the credentials come from "LOGIN_INFO". It relies on
     * saveLoginInfo having stored them earlier.
     */
    fun doLoginInternal(apiObserver: BaseObserver<BaseBean<UserCenter>>) {
        val loginName = PrefsUtil.getInstance("LOGIN_INFO").getString("user_login_name")
        val pwd = PrefsUtil.getInstance("LOGIN_INFO").getString("user_password")
        ApiServices().merchantService
            .login(LoginBody(loginName, pwd))
            .flatMap(object : Function<BaseBean<LoginBean>, ObservableSource<BaseBean<UserCenter>>> {
                override fun apply(t: BaseBean<LoginBean>): ObservableSource<BaseBean<UserCenter>> {
                    if (t.code != 200) {
                        throw ApiException(t.code, t.msg)
                    }
                    MobclickAgent.onProfileSignIn(t.data?.accountNo)
                    saveToken(t.data?.token ?: "")
                    saveAvatar(t.data?.shopsPortrait ?: "")
                    saveIMToken(t.data?.ryToken ?: "")
                    saveAccountNo(t.data?.accountNo ?: "")
                    //数据权限
                    savePermission(t.data?.shopsAppPermission ?: "")
                    return ApiServices().merchantService
                        .getUserCenter()

                }

            })
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(apiObserver)
    }

    /**
     * Credentials are kept in their own store, so they outlive removeAllLoginInfo.
     */
    fun saveLoginInfo(name: String, pwd: String) {
        removeLoginInfo()
        PrefsUtil.getInstance("LOGIN_INFO").putString("user_login_name", name)
        PrefsUtil.getInstance("LOGIN_INFO").putString("user_password", pwd)
    }

    val imToken: String
        get() = PrefsUtil.getInstance("USER_INFO").getString("im_token")

    /**
     * Matches exact entries of the comma-separated list. For example, "a,b" contains "b", but "a,
     * b" does not, because the space stays part of the entry. An empty permission string returns
     * false.
     */
    fun hasPermission(permission: String): Boolean {
        val permissions = this.permission
        if (permissions.isEmpty()) {
            return false
        }
        try {
            val listData = permissions.split(",")
            return listData.contains(permission)

        } catch (e: Exception) {
        }

        return false
    }

    /**
     * Connects with the stored IM token, so it must run after a login has saved one. A connection
     * error is shown as a toast, reported to the Bugly crash reporter and logged. An incorrect
     * token is only logged.
     */
    fun connectRongIM() {
        RongIM.connect(imToken, object : RongIMClient.ConnectCallback() {
            override fun onSuccess(userId: String?) {
                Logger.d("rong im connect success:${userId}")
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                ToastUtil.showToast("聊天服务器连接失败！")
                CrashReport.postCatchedException(IllegalArgumentException("rong im server connect error,c:${errorCode?.value},msg:${errorCode?.message}"))
                Logger.d("rong im server connect error,c:${errorCode?.value},msg:${errorCode?.message}")
            }

            override fun onTokenIncorrect() {
                Logger.d("rong im connect onTokenIncorrect")
            }

        })
    }


    /**
     * The count lives in the type field of the SystemMsg row for the current account number. It is
     * 0 when no row exists.
     */
    val systemMessageReadCount: Int
        get() {
            return SystemMsgDbHelper.dao.findByUserAccount(accountNo)?.type ?: 0
        }

    /**
     * Inserts a row for the current account the first time, then updates that same row on later
     * calls. The row is keyed on accountNo, so the count belongs to whichever account is saved at
     * call time.
     */
    fun saveSystemMessageReadCount(count: Int) {
        var dbSm = SystemMsgDbHelper.dao.findByUserAccount(accountNo)
        if (dbSm == null) {
            dbSm = SystemMsg()
            dbSm.userAccount = accountNo
            dbSm.type = count
            SystemMsgDbHelper.dao.insert(dbSm)
        } else {
            dbSm.type = count
            SystemMsgDbHelper.dao.update(dbSm)
        }
    }

    /**
     * Removes the two debug configuration keys from "USER_INFO". removeAllLoginInfo does not touch
     * them.
     */
    fun removeDebug(){
        PrefsUtil.getInstance("USER_INFO").remove("config_is_debug")
        PrefsUtil.getInstance("USER_INFO").remove("config_url_baseurl")
    }

}
