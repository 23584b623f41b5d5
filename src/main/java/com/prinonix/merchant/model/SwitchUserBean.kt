package com.prinonix.merchant.model

/** A remembered account of the account switcher: id is the account number, userName the shop user's name. */
class SwitchUserBean {
    var id: String = ""
    var loginName: String = ""
    var pwd: String = ""
    var userName: String = ""
    var avatar: String = ""

    companion object {
        /**
         * Lets callers write SwitchUserBean(id, loginName, pwd, userName, avatar). The plain
         * constructor leaves every field an empty string.
         */
        operator fun invoke(id: String, loginName: String, pwd: String, userName: String, avatar: String) =
            SwitchUserBean().also {
                it.id = id
                it.loginName = loginName
                it.pwd = pwd
                it.userName = userName
                it.avatar = avatar
            }
    }
}
