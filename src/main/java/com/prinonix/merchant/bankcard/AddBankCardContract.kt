/*
 * Pairs an empty view role with a presenter that looks up bank info for a card number.
 */
package com.prinonix.merchant.bankcard

import com.prinonix.merchant.api.body.BankInfoBean

import io.reactivex.Observable

interface AddBankCardContract {

    interface V {

    }

    interface P {
        fun query(cardNo: String) : Observable<BankInfoBean>
    }

}
