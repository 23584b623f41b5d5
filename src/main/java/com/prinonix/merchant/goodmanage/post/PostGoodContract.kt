package com.prinonix.merchant.goodmanage.post

import com.prinonix.merchant.api.body.FeatureListResultBody
import com.prinonix.merchant.api.body.GoodBody
import com.prinonix.merchant.api.body.GoodPrepertyBody
import com.prinonix.merchant.api.body.GoodsDetailResultBody
import com.prinonix.merchant.api.body.TransPriceTemplateResultBody
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.bean.BaseListBean
import io.reactivex.Observable

/**
 * Contract between the post-good screen and its presenter. V declares no members.
 */
interface PostGoodContract {

    interface V

    interface P {

        fun getGoodProperties(): Observable<BaseListBean<GoodPrepertyBody>>

        fun getTransPriceTemplates(): Observable<BaseListBean<TransPriceTemplateResultBody>>

        fun postGood(body: GoodBody): Observable<BaseBean<Any>>

        /**
         * Returns Observable<Any>, so callers get no typed result from this request.
         */
        fun requestData(): Observable<Any>

        /**
         * Loads an existing good by id.
         */
        fun getGoodsDetail(id: String): Observable<BaseBean<GoodsDetailResultBody>>

        fun getFeatureList(): Observable<BaseListBean<FeatureListResultBody>>

    }


}
