/*
 * Builds the registration screen's network calls on the merchant service, creating a new
 * ApiServices for each call. checkName and requestSmsCode return observables that already pass
 * through ResponseTransformer, run on an io thread and deliver on the main thread, so the caller
 * only subscribes. register returns the service observable with no transformer or schedulers
 * applied, so the caller must choose threads. sendCode subscribes itself and only reports success
 * to the view.
 */
package com.prinonix.merchant.login

import com.alibaba.fastjson.JSONObject
import com.prinonix.merchant.api.body.CheckName
import com.prinonix.merchant.api.body.RegisterBean
import com.prinonix.merchant.api.body.RegisterResult
import com.prinonix.merchant.api.body.RegisterWrapper
import com.prinonix.merchant.network.ApiServices
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RegisterPresenter(val v: RegisterContract.V) : RegisterContract.P {

    override fun register(phone: String, userName: String, pwd: String, verifyCode: String, shopsType: String): Observable<BaseBean<RegisterResult>> {
        // The wrapper receives userName, pwd, phone, verifyCode and shopsType in a different order
        // from this method's parameters, and the channel is fixed to "APP".
        return ApiServices().merchantService.settleInFirstStep(RegisterWrapper(RegisterBean(userName, pwd, phone, verifyCode, shopsType, "APP")))
    }

    override fun sendCode(phone: String) {
        ApiServices().merchantService.sendMsg(phone)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<Any>>() {
                    // Only the success callback is overridden here; the view is told the code was
                    // sent and nothing is returned to the caller.
                    override fun onNext(r: BaseBean<Any>) {
                        v.showMessage("发送成功")
                    }
                })
    }

    override fun checkName(userName: String): Observable<BaseBean<Any>> {
        return ApiServices().merchantService.checkName(CheckName(userName))
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }


    override fun requestSmsCode(phone: String): Observable<BaseBean<JSONObject>> {
        return ApiServices().merchantService.getPhoneMsgCode(phone)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
