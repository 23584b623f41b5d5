/*
 * Declares the contract for merchant registration: the P side returns Rx observables that wrap
 * BaseBean responses for requesting SMS codes, registering and checking names, and also has a
 * sendCode that returns nothing, while the V side only shows a message string.
 */
package com.prinonix.merchant.login

import com.alibaba.fastjson.JSONObject
import com.prinonix.merchant.api.body.RegisterResult
import com.raldaro.datalib.bean.BaseBean

import io.reactivex.Observable

interface RegisterContract {

    interface P {
        fun requestSmsCode(phone: String): Observable<BaseBean<JSONObject>>

        fun register(phone: String, userName: String, pwd: String, verifyCode: String, shopsType: String): Observable<BaseBean<RegisterResult>>

        fun checkName(userName: String): Observable<BaseBean<Any>>

        /**
         * Unlike the other calls, code sending returns nothing.
         */
        fun sendCode(phone: String)
    }

    interface V {
        fun showMessage(msg: String)
    }

}
