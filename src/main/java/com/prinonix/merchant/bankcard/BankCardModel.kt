/*
 * Implements the presenter query by sending the card number, a utf-8 charset and a card-BIN check
 * flag to the service's validateCardInfo. The request runs on the IO scheduler and its result is
 * delivered on the Android main thread.
 */
package com.prinonix.merchant.bankcard

import com.prinonix.merchant.api.body.BankInfoBean
import com.prinonix.merchant.network.ApiServices

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BankCardModel(val view: AddBankCardContract.V) : AddBankCardContract.P {
    override fun query(cardNo: String): Observable<BankInfoBean> {
        val map: MutableMap<String, String> = HashMap()
        map["_input_charset"] = "utf-8"
        map["cardNo"] = cardNo
        map["cardBinCheck"] = "true"

        return ApiServices().alipayService.validateCardInfo(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
