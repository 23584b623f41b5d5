/*
 * Builds the Rx streams that a goods-posting screen uses to fetch specifications, feature lists,
 * recent goods types, goods details and freight templates, and to submit a goods record. Each
 * method makes a new ApiServices, runs the request on the io scheduler and delivers results on the
 * Android main thread. Only the feature list is cached: the first result is kept in the presenter,
 * and later calls replay it without a network request.
 */
package com.prinonix.merchant.goodmanage.post

import com.prinonix.merchant.api.body.FeatureListResultBody
import com.prinonix.merchant.api.body.GoodBody
import com.prinonix.merchant.api.body.GoodPrepertyBody
import com.prinonix.merchant.api.body.GoodsDetailResultBody
import com.prinonix.merchant.api.body.TransPriceTemplateResultBody
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.network.Transformers
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class PostGoodPresenter(val v: PostGoodContract.V) : PostGoodContract.P{
    /**
     * Holds the last feature list delivered through cacheTransformer. It stays null until the
     * first fetch emits, and nothing in this class clears it, so the cache lasts as long as the
     * presenter does.
     */
    private var featureData: BaseListBean<FeatureListResultBody>? = null

    /**
     * Adds io subscription, main-thread delivery and a caching step to the feature-list request,
     * so that each delivered result is stored in featureData.
     */
    private fun cacheTransformer():ObservableTransformer<BaseListBean<FeatureListResultBody>,
            BaseListBean<FeatureListResultBody>>{
        return object : ObservableTransformer<BaseListBean<FeatureListResultBody>,
                BaseListBean<FeatureListResultBody>> {
            override fun apply(upstream: Observable<BaseListBean<FeatureListResultBody>>)
                    : ObservableSource<BaseListBean<FeatureListResultBody>> {
                return upstream.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(object : Function<BaseListBean<FeatureListResultBody>, BaseListBean<FeatureListResultBody>> {
                            override fun apply(t: BaseListBean<FeatureListResultBody>): BaseListBean<FeatureListResultBody> {
                                featureData = t
                                return t
                            }
                        })
            }
        }
    }



    override  fun loadPropertyData(): Observable<BaseListBean<GoodPrepertyBody>>
            = ApiServices().merchantService.queryGoodsSpecification()
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Returns the cached list at once when one exists. Otherwise it fetches and caches the list.
     * Calls made before the first fetch emits all see null, so each of them starts its own
     * request.
     */
    override fun loadFeatureData(): Observable<BaseListBean<FeatureListResultBody>> {
        // Copying the property into a local val lets the null check smart-cast it to non-null.
        val data = featureData
        if (data == null) {
            return ApiServices().merchantService.queryFeatureList()
                    .compose(ResponseTransformer())
                    .compose(cacheTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
        return Observable.just(data)
    }

    /**
     * Both requests run at the same time. Merge emits their results in whatever order they finish,
     * and because they have different element types the stream is typed as Any.
     */
    override fun loadRecentGoodsTypeAndPropertyData(): Observable<Any>
            = ApiServices().merchantService.let{
        Observable.merge(it.getRecentGoodsType(), it.queryGoodsSpecification())
    }.compose(Transformers.mergedResultTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    override fun post(body: GoodBody): Observable<BaseBean<Any>>
            = ApiServices().merchantService.addOrUpdateGoods(body)
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    override fun getDetail(goodsId: String) = ApiServices().merchantService.getGoodsDetail(goodsId)
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    override fun loadTemplateData() =  ApiServices().merchantService.getTransPriceTemplateList()
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
