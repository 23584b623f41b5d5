/*
 * Implements the verification API on top of the merchant service endpoints. Most methods shape the
 * stream the same way: ResponseTransformer is applied, the request is subscribed on the IO
 * scheduler, and results are observed on the Android main thread so subscribers can update views
 * directly. Each call creates a new ApiServices instance instead of reusing one. The view passed
 * in is only kept so that getView can return it.
 */
package com.prinonix.merchant.verify.check

import com.alibaba.fastjson.JSONObject
import com.prinonix.merchant.api.body.CheckShopName
import com.prinonix.merchant.api.body.UserCenter
import com.prinonix.merchant.api.body.VerifyBusinessBody
import com.prinonix.merchant.api.body.VerifyEnterpriseBankInfoResultBody
import com.prinonix.merchant.api.body.VerifyEnterpriseBody
import com.prinonix.merchant.api.body.VerifyShopWrapper
import com.prinonix.merchant.api.body.VerifyShopsPersonInfoResultBody
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.utils.uploadFile
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * No method here calls into the stored view; it is only returned by getView.
 */
class VerifyRepository(private val view: VerifyContract.VerifyView) : VerifyContract.VerifyApi {

    /**
     * Wraps the raw name string in a CheckShopName body before sending.
     */
    override fun checkShopName(params: String): Observable<BaseBean<Any>> {
        return ApiServices().merchantService
                .checkShopName(CheckShopName(params))
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Unlike the other calls, this returns the service Observable without ResponseTransformer or
     * scheduler changes, so the caller chooses the threads and handles the raw BaseBean itself.
     */
    override fun scanBusinessLicense(licenseUrl: String): Observable<BaseBean<String>> {
        return ApiServices().merchantService
                .scanBusinessLicense(licenseUrl)
    }

    override fun getUserCenter(): Observable<BaseBean<UserCenter>> {
        return ApiServices().merchantService.getUserCenter()
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getView() = view

    override fun getEnterpriseBankInfo(): Observable<BaseBean<VerifyEnterpriseBankInfoResultBody>> {
        return ApiServices().merchantService.getVerifyEnterpriseBankInfo()
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun compareFacePhotos(idCardPicUrl: String, facePicUrl: String): Observable<BaseBean<JSONObject>> {
        return ApiServices().merchantService.compareFacePhotos(idCardPicUrl, facePicUrl)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends the shop body to the service's second-step shop verification endpoint.
     */
    override fun submitShop(body: VerifyShopWrapper): Observable<BaseBean<Any>> {
        return ApiServices().merchantService.verifyShopSecondStep(body)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun submitEnterprise(body: VerifyEnterpriseBody): Observable<BaseBean<Any>> {
        return ApiServices().merchantService.verifyEnterprise(body)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getShopsPersonInfo(): Observable<BaseBean<VerifyShopsPersonInfoResultBody>> {
        return ApiServices().merchantService.getVerifyShopsPersonInfo()
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun uploadFile(file: File): Observable<BaseBean<JSONObject>> {
        return uploadFile(file)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun submitBusiness(body: VerifyBusinessBody): Observable<BaseBean<Any>> {
        return ApiServices().merchantService.verifyBusiness(body)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
