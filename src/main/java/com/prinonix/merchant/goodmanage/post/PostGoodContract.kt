/*
 * Defines the contract for posting a good, with an empty view marker V and a presenter P whose
 * operations each return an Observable.
 */
package com.prinonix.merchant.goodmanage.post

import com.prinonix.merchant.api.body.FeatureListResultBody
import com.prinonix.merchant.api.body.GoodBody
import com.prinonix.merchant.api.body.GoodPrepertyBody
import com.prinonix.merchant.api.body.GoodsDetailResultBody
import com.prinonix.merchant.api.body.TransPriceTemplateResultBody
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.bean.BaseListBean
import io.reactivex.Observable

interface PostGoodContract {

    interface V

    interface P {

        /**
         * P loads properties, freight templates, recent types and features, fetches a good's
         * detail by id, and posts a GoodBody.
         */
        fun loadPropertyData(): Observable<BaseListBean<GoodPrepertyBody>>

        fun loadTemplateData(): Observable<BaseListBean<TransPriceTemplateResultBody>>

        fun post(body: GoodBody): Observable<BaseBean<Any>>

        fun loadRecentGoodsTypeAndPropertyData(): Observable<Any>

        fun getDetail(goodsId: String): Observable<BaseBean<GoodsDetailResultBody>>

        fun loadFeatureData(): Observable<BaseListBean<FeatureListResultBody>>

    }


}
