/*
 * Defines the contract between the verification screens and their data source: an empty view type
 * and an API whose calls each return an RxJava Observable of a BaseBean response. Callers get
 * results by subscribing. The file upload and face comparison results come back as untyped
 * fastjson JSONObjects, so readers must pick fields by key.
 */
package com.prinonix.merchant.verify.check

import com.alibaba.fastjson.JSONObject
import com.prinonix.merchant.api.body.UserCenter
import com.prinonix.merchant.api.body.VerifyBusinessBody
import com.prinonix.merchant.api.body.VerifyEnterpriseBankInfoResultBody
import com.prinonix.merchant.api.body.VerifyEnterpriseBody
import com.prinonix.merchant.api.body.VerifyShopWrapper
import com.prinonix.merchant.api.body.VerifyShopsPersonInfoResultBody
import com.raldaro.datalib.bean.BaseBean
import io.reactivex.Observable
import java.io.File

interface VerifyContract {
    /**
     * Has no members; the repository only stores an instance of it and hands it back.
     */
    interface VerifyView

    interface VerifyApi {

        /**
         * 联网检查
         */
        fun checkShopName(params: String): Observable<BaseBean<Any>>

        /**
         * 店铺信息
         */
        fun getShopsPersonInfo(): Observable<BaseBean<VerifyShopsPersonInfoResultBody>>

        /**
         * 提交商铺信息认证
         */
        fun submitShop(body: VerifyShopWrapper): Observable<BaseBean<Any>>

        /**
         * 提交法人信息
         */
        fun submitEnterprise(body: VerifyEnterpriseBody): Observable<BaseBean<Any>>

        /**
         * Like the other submit calls, this yields BaseBean<Any>, so a caller can read only the
         * response status and message, not a typed payload.
         */
        fun submitBusiness(body: VerifyBusinessBody): Observable<BaseBean<Any>>

        /**
         * Takes two picture URLs rather than files, and returns the comparison as an untyped
         * JSONObject.
         */
        fun compareFacePhotos(idCardPicUrl: String, facePicUrl: String): Observable<BaseBean<JSONObject>>

        fun getEnterpriseBankInfo(): Observable<BaseBean<VerifyEnterpriseBankInfoResultBody>>

        /**
         * 文件上传接口
         * @param file 文件
         */
        fun uploadFile(file: File): Observable<BaseBean<JSONObject>>

        /**
         * 识别营业执照
         */
        fun scanBusinessLicense(licenseUrl: String): Observable<BaseBean<String>>

        fun getUserCenter(): Observable<BaseBean<UserCenter>>
    }
}
