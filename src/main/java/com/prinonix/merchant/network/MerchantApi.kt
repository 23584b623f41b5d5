/*
 * Declares the Retrofit endpoints the merchant app calls for accounts, orders, returns, goods,
 * chat groups, shop onboarding, coupons and file transfer. Each method maps one Kotlin call onto
 * an HTTP request through its annotations, and returns an RxJava Observable that issues the
 * request once subscribed. Most replies are parsed into the shared BaseBean wrapper for one object
 * or BaseListBean for a list. A few return a raw String, BankInfoBean or ResponseBody instead, so
 * callers must handle those shapes on their own. Several server paths are reached by more than one
 * method with different bodies or result types, and the interface itself keeps no state.
 */
package com.prinonix.merchant.network

import com.alibaba.fastjson.JSONObject
import com.prinonix.merchant.api.body.AddressBean
import com.prinonix.merchant.api.body.AgreeReturnBody
import com.prinonix.merchant.api.body.ApplyShopsBank
import com.prinonix.merchant.api.body.BankCard
import com.prinonix.merchant.api.body.BankInfoBean
import com.prinonix.merchant.api.body.CLoseOrderReasonResultBody
import com.prinonix.merchant.api.body.ChatGroupInfoResultBody
import com.prinonix.merchant.api.body.ChatGroupTransferAccountResultBody
import com.prinonix.merchant.api.body.ChatGroupUserInfoResultBody
import com.prinonix.merchant.api.body.CheckAllReturnOrder
import com.prinonix.merchant.api.body.CheckName
import com.prinonix.merchant.api.body.CheckPhone
import com.prinonix.merchant.api.body.CheckReturnNum
import com.prinonix.merchant.api.body.CheckShopName
import com.prinonix.merchant.api.body.CommentResultBody
import com.prinonix.merchant.api.body.Coupon
import com.prinonix.merchant.api.body.CouponCategory
import com.prinonix.merchant.api.body.CouponList
import com.prinonix.merchant.api.body.CreateChatV2Body
import com.prinonix.merchant.api.body.DTKTHDetailResultBody
import com.prinonix.merchant.api.body.DailyDealDataBody
import com.prinonix.merchant.api.body.DealManageResultBody
import com.prinonix.merchant.api.body.DeliverOrderBody
import com.prinonix.merchant.api.body.DeliverProviderResultBody
import com.prinonix.merchant.api.body.DepositDto
import com.prinonix.merchant.api.body.EForum
import com.prinonix.merchant.api.body.EditOrderBody
import com.prinonix.merchant.api.body.FeatureListResultBody
import com.prinonix.merchant.api.body.GoodBody
import com.prinonix.merchant.api.body.GoodListBody
import com.prinonix.merchant.api.body.GoodManageCountResultBody
import com.prinonix.merchant.api.body.GoodPrepertyBody
import com.prinonix.merchant.api.body.GoodTypeBody
import com.prinonix.merchant.api.body.GoodTypeResultBody
import com.prinonix.merchant.api.body.GoodsDetailResultBody
import com.prinonix.merchant.api.body.GoodsListResultBody
import com.prinonix.merchant.api.body.HelpPoorBody
import com.prinonix.merchant.api.body.IMUserInfoResultBody
import com.prinonix.merchant.api.body.LoginBean
import com.prinonix.merchant.api.body.LoginBody
import com.prinonix.merchant.api.body.LogisticsDetail
import com.prinonix.merchant.api.body.MultiUserInfoResultBody
import com.prinonix.merchant.api.body.NegotiationHistoryResultBody
import com.prinonix.merchant.api.body.OrderAndDealManageCountResultBody
import com.prinonix.merchant.api.body.PagedSystemMsgResultBody
import com.prinonix.merchant.api.body.PhraseResultBody
import com.prinonix.merchant.api.body.PostPhraseBody
import com.prinonix.merchant.api.body.QueryAccountDetail
import com.prinonix.merchant.api.body.QueryAccountTrance
import com.prinonix.merchant.api.body.QueryForByCondition
import com.prinonix.merchant.api.body.QueryForById
import com.prinonix.merchant.api.body.QueryOrderDetail
import com.prinonix.merchant.api.body.QueryShopsLawPerson
import com.prinonix.merchant.api.body.RefuseReasonResultBody
import com.prinonix.merchant.api.body.RefuseReturnBody
import com.prinonix.merchant.api.body.RegisterResult
import com.prinonix.merchant.api.body.RegisterWrapper
import com.prinonix.merchant.api.body.ReplyCommentBody
import com.prinonix.merchant.api.body.SearchAllReturnDto
import com.prinonix.merchant.api.body.SearchBanksResultBody
import com.prinonix.merchant.api.body.SearchGoodsTypeResultBody
import com.prinonix.merchant.api.body.SearchOrderBySeller
import com.prinonix.merchant.api.body.SearchOrderBySellerResponse
import com.prinonix.merchant.api.body.SearchOtherOrderBySeller
import com.prinonix.merchant.api.body.ShopsBank
import com.prinonix.merchant.api.body.SignContractDto
import com.prinonix.merchant.api.body.SigningYunMemberDto
import com.prinonix.merchant.api.body.SubmitOpinionBody
import com.prinonix.merchant.api.body.SystemMsgPageBody
import com.prinonix.merchant.api.body.TransChatV2Body
import com.prinonix.merchant.api.body.TransPriceTemplateResultBody
import com.prinonix.merchant.api.body.TransactionPwdModel
import com.prinonix.merchant.api.body.UpAppDetails
import com.prinonix.merchant.api.body.UpdatePwdBody
import com.prinonix.merchant.api.body.UserCenter
import com.prinonix.merchant.api.body.VerifyBusinessBody
import com.prinonix.merchant.api.body.VerifyEnterpriseBankInfoResultBody
import com.prinonix.merchant.api.body.VerifyEnterpriseBody
import com.prinonix.merchant.api.body.VerifyShopWrapper
import com.prinonix.merchant.api.body.VerifyShopsPersonInfoResultBody
import com.prinonix.merchant.api.body.WithDraw
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.bean.BaseListBean
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Paths without a leading slash are appended to the base URL's path, while those starting with "/"
 * resolve from the host root. The two styles only reach the same server path when the base URL has
 * no path segment of its own.
 */
interface MerchantApi {

    @GET("shops/app/queryAccountDetail")
    fun getAccountDetail(): Observable<BaseBean<QueryAccountDetail>>

    /**
     * page and limit are sent as given, with no check here for zero, negative or oversized values;
     * any paging rules live on the server.
     */
    @GET("shops/app/queryAccountTrance")
    fun queryAccountTrance(@Query("page")page:Int,@Query("limit")limit:Int ): Observable<BaseBean<QueryAccountTrance>>

    /**
     * The returnId value is URL-encoded into the query string, so an empty string still sends
     * "returnId=" rather than leaving the parameter out.
     */
    @GET("order/SPCheckOneReturn")
    fun getReturnOrderDetail(@Query("returnId") returnId: String): Observable<BaseBean<DTKTHDetailResultBody>>

    @GET("shops/app/queryShopsBanks")
    fun queryShopsBanks():Observable<BaseListBean<BankCard>>

    @POST("order/app/searchOtherOrderBySeller")
    fun searchOtherOrderBySeller(@Body searchOtherOrderBySeller: SearchOtherOrderBySeller): Observable<BaseBean<SearchOrderBySellerResponse>>

    /**
     * This takes the same DeliverOrderBody type as deliverOrder, but posts it to a different path,
     * so the same body object can be sent to either endpoint.
     */
    @POST("order/app/editStaySendOrderBySeller")
    fun editStaySendOrder(@Body deliverOrderBody: DeliverOrderBody): Observable<BaseBean<Any>>

    @POST("order/app/editStayPayOrderBySeller")
    fun editStayPayOrder(@Body editOrderBody: EditOrderBody): Observable<BaseBean<Any>>

    @POST("order/SPAgreeReturnBySeller")
    fun agreeReturn(@Body agreeReturnBody: AgreeReturnBody): Observable<BaseBean<Any>>

    @POST("order/SPRefuseReturnBySeller")
    fun refuseReturnBySeller(@Body refuseReturnBody: RefuseReturnBody): Observable<BaseBean<Any>>

    /**
     * It returns a single LogisticsDetail in BaseBean, while getOrderLogisticsV3 below reads a
     * list from a sibling path for the same orderId.
     */
    @GET("/order/queryOrderlogits")
    fun getLogisticsDetail(@Query("orderId") orderId: String): Observable<BaseBean<LogisticsDetail>>

    @GET("/order/queryOrderlogitsV3")
    fun getOrderLogisticsV3(@Query("orderId") orderId: String): Observable<BaseListBean<LogisticsDetail>>

    /**
     * This overload and the next post to the same path. Kotlin picks between them by the static
     * type of the argument, and a JSONObject lets the caller send any set of fields.
     */
    @POST("/order/SPCheckAllReturn")
    fun checkAllReturnOrder(@Body body:JSONObject): Observable<BaseBean<CheckAllReturnOrder>>

    /**
     * This is the typed form of the call above: the fields sent are those SearchAllReturnDto
     * serializes to, and the reply type is the same.
     */
    @POST("/order/SPCheckAllReturn")
    fun checkAllReturnOrder(@Body body:SearchAllReturnDto): Observable<BaseBean<CheckAllReturnOrder>>

    @GET("shops/v3/ry/queryRyGroupInfo")
    fun getChatGroupInfo(@Query("groupId")groupId: String):Observable<BaseBean<ChatGroupInfoResultBody>>

    @POST("shops/v3/ry/addOrUpdateChatLanguage")
    fun addOrUpdateChatLanguage(@Body postPhraseBody: PostPhraseBody): Observable<BaseBean<Any>>

    @GET("find/forum/queryForById")
    fun getForumById(@Query("forId")forId:String):Observable<BaseBean<QueryForById>>

    @GET("shops/v3/ry/delChatLanguage")
    fun deletePhrase(@Query("id") id: String): Observable<BaseBean<Any>>

    @GET("shops/v3/ry/queryChatLanguage")
    fun getPhraseList(): Observable<BaseListBean<PhraseResultBody>>

    @POST("shops/v3/ry/transferRyGroup")
    fun transferChatGroup(@Body transChatV2Body: TransChatV2Body): Observable<BaseBean<Any>>

    /**
     * The reply data is a bare String in BaseBean, not a structured result.
     */
    @POST("shops/v3/ry/createRyGroup")
    fun createChatGroup(@Body createChatV2Body: CreateChatV2Body): Observable<BaseBean<String>>

    @POST("shops/v3/ry/queryAllAccount")
    fun getAllAccountList(): Observable<BaseListBean<ChatGroupTransferAccountResultBody>>

    /**
     * All account numbers travel in the one accNos query value, so any joining of several numbers
     * must happen before the call.
     */
    @GET("shops/v2/app/queryShopsDetailInfo")
    fun getMultiUserInfo(@Query("accNos") accNos:String):Observable<BaseListBean<MultiUserInfoResultBody>>

    @POST("message/queryMessageList")
    fun querySystemMessageList(@Body systemMsgPageBody: SystemMsgPageBody): Observable<BaseBean<PagedSystemMsgResultBody>>

    @GET("order/app/queryConsultHistoryDetail")
    fun getConsultHistory(@Query("orderGoodsId") orderGoodsId: String): Observable<BaseListBean<NegotiationHistoryResultBody>>

    @POST("order/app/countOrderBySeller")
    fun getOrderManageCount():Observable<BaseBean<OrderAndDealManageCountResultBody>>

    /**
     * It is a POST whose only input is a query parameter, so the request body is empty.
     */
    @POST("order/app/queryOrderDetail")
    fun queryOrderDetail(@Query("orderId")orderId:String):Observable<BaseBean<QueryOrderDetail>>

    /**
     * It hits the same path as queryOrderDetail and adds returnStatus as a second query parameter;
     * the reply shape is the same.
     */
    @POST("order/app/queryOrderDetail")
    fun queryOrderDetailWithStatus(@Query("orderId")orderId:String, @Query("returnStatus")returnStatus:String):Observable<BaseBean<QueryOrderDetail>>

    @GET("shops/app/queryMineShopsDetail")
    fun getUserCenter():Observable<BaseBean<UserCenter>>

    @POST("message/queryMineMember")
    fun getImUserInfo(@Query("memberId") memberId:String):Observable<BaseBean<IMUserInfoResultBody>>

    @GET("shops/v2/app/ryQueryAccountData")
    fun getGroupUserInfo(@Query("accountNos")accountNos: String):Observable<BaseBean<ChatGroupUserInfoResultBody>>

    @GET("shops/app/queryShopsLawPerson")
    fun getShopsLawPerson():Observable<BaseBean<QueryShopsLawPerson>>

    @GET("goods/app/selectGoodsByGoodsId")
    fun getGoodsDetail(@Query("goodsId") goodsId: String): Observable<BaseBean<GoodsDetailResultBody>>

    /**
     * Unlike getGoodsDetail, which uses a GET on a different path, this reads the reply as an
     * unwrapped String. The caller must parse it, and the converter setup must be able to produce
     * a String.
     */
    @POST("tGoods/selectGoodsByGoodsId")
    fun getGoodDetail(@Query("goodsId") goodsId: String): Observable<String>

    @POST("goods/app/addOrUpdateGoodsAndProperty")
    fun addOrUpdateGoods(@Body goodBody: GoodBody): Observable<BaseBean<Any>>

    @GET("shops/app/queryShopsAddress")
    fun getAddressList():Observable<BaseListBean<AddressBean>>

    /**
     * The template detail comes back as an untyped JSONObject, while the list endpoint further
     * down parses into TransPriceTemplateResultBody.
     */
    @GET("shops/v2/pc/queryShopsLogisticsTempDetail")
    fun getTransPriceTemplateDetail(@Query("tempId")tempId:String):Observable<BaseBean<JSONObject>>

    @GET("shops/v2/pc/delShopsAddress")
    fun deleteAddress(@Query("addrId")addrId:String):Observable<BaseBean<Any>>

    @POST("shops/app/queryShopsBeingUseBank")
    fun getBeingUseBank():Observable<BaseBean<BankCard>>

    @POST("shops/v2/pc/queryShopsLogisticsTemp")
    fun getTransPriceTemplateList(): Observable<BaseListBean<TransPriceTemplateResultBody>>

    @POST("shops/app/addShopsAddress")
    fun addShopsAddress(@Body addressBean: AddressBean): Observable<BaseBean<Any>>

    /**
     * Both values go out as query parameters; an empty bankName is still sent as an empty value.
     */
    @GET("shops/setIn/queryYunBank")
    fun searchBanks(@Query("bankName")bankName:String,@Query("unionBankType")unionBankType:String):Observable<BaseListBean<SearchBanksResultBody>>

    @POST("shops/app/fund/contract")
    fun signFundContract(@Body contract: SignContractDto): Observable<BaseBean<String>>

    @POST("shops/app/applyShopsBank")
    fun applyShopsBank(@Body signingYunMemberDto:SigningYunMemberDto): Observable<BaseBean<ApplyShopsBank>>

    @GET("shops/setIn/businessAuthEnter")
    fun verifyPhoneForYun(@Query("busiPhone")busiPhone:String,@Query("verificationCode")verificationCode:String): Observable<BaseBean<Any>>

    @POST("shops/app/addShopsBanks")
    fun addShopsBank(@Body shopsBank: ShopsBank):Observable<BaseBean<Any>>

    /**
     * Each map entry becomes one query parameter. The reply is parsed straight into BankInfoBean
     * with no BaseBean wrapper, so the usual wrapper fields are not there to check.
     */
    @GET("validateAndCacheCardInfo.json")
    fun validateCardInfo(@QueryMap map: Map<String,String>):Observable<BankInfoBean>

    @Multipart
    @POST("conf/pic/uploadShopsPic")
    fun uploadShopsPic(@Part part: MultipartBody.Part):Observable<BaseBean<JSONObject>>

    @POST("shops/setIn/shopsSettledInFirst")
    fun settleInFirstStep(@Body registerWrapper: RegisterWrapper): Observable<BaseBean<RegisterResult>>

    @POST("shops/setIn/business")
    fun verifyBusiness(@Body verifyBusinessBody: VerifyBusinessBody): Observable<BaseBean<Any>>

    @POST("shops/setIn/shopsSettledInSecond")
    fun verifyShopSecondStep(@Body verifyShopWrapper: VerifyShopWrapper): Observable<BaseBean<Any>>

    /**
     * Both image paths are sent as query values, and the comparison result comes back as an
     * untyped JSONObject that the caller reads by key.
     */
    @GET("conf/pic/comparingFacePhotos")
    fun compareFacePhotos(@Query("urlPath1")urlPath1:String,@Query("urlPath2")urlPath2:String): Observable<BaseBean<JSONObject>>

    @POST("shops/setIn/shopsSettledInThree")
    fun verifyEnterprise(@Body verifyEnterpriseBody: VerifyEnterpriseBody): Observable<BaseBean<Any>>

    @GET("shops/setIn/businessAuthSendMsg")
    fun sendBusinessAuthMsg(@Query("busiPhone")busiPhone:String): Observable<BaseBean<Any>>

    @GET("conf/app/sendMsg")
    fun sendMsg(@Query("mobile")phoneNumber: String): Observable<BaseBean<Any>>

    /**
     * The fixed setIn=1 is part of the relative URL. This endpoint and getVerifyEnterpriseBankInfo
     * differ only in that value and in the type each reply is parsed into.
     */
    @GET("shops/app/v5/queryShopsSetInDetail?setIn=1")
    fun getVerifyShopsPersonInfo(): Observable<BaseBean<VerifyShopsPersonInfoResultBody>>

    /**
     * This method and the next two post to the same path. Which check runs depends only on the
     * fields that CheckPhone, CheckShopName or CheckName serialize.
     */
    @POST("shops/setIn/shopsCheckSettledIn")
    fun checkPhone(@Body checkPhone: CheckPhone) : Observable<BaseBean<Any>>

    @POST("shops/setIn/shopsCheckSettledIn")
    fun checkShopName(@Body checkShopName: CheckShopName) : Observable<BaseBean<Any>>

    @POST("shops/setIn/shopsCheckSettledIn")
    fun checkName(@Body checkName: CheckName) : Observable<BaseBean<Any>>

    /**
     * It has the same path as getVerifyShopsPersonInfo with setIn=2, and the reply is parsed into
     * VerifyEnterpriseBankInfoResultBody.
     */
    @GET("shops/app/v5/queryShopsSetInDetail?setIn=2")
    fun getVerifyEnterpriseBankInfo(): Observable<BaseBean<VerifyEnterpriseBankInfoResultBody>>

    /**
     * It is a POST with only a query parameter. The reply data is an untyped JSONObject, unlike
     * sendBusinessAuthMsg, which ignores its data.
     */
    @POST("shops/setIn/getPhoneMsgCode")
    fun getPhoneMsgCode(@Query("busiPhone") busiPhone: String): Observable<BaseBean<JSONObject>>

    /**
     * setTransactionPwd and updateTransactionPwd take the same TransactionPwdModel, so which
     * fields must be filled depends on the path chosen.
     */
    @POST("shops/app/setTransactionPwd")
    fun setTransactionPwd(@Body transactionPwdModel: TransactionPwdModel): Observable<BaseBean<Any>>

    @POST("shops/app/forgetPass")
    fun forgetPwd(@Body updatePwdBody: UpdatePwdBody): Observable<BaseBean<Any>>

    @POST("shops/app/updateTransactionPwd")
    fun updateTransactionPwd(@Body transactionPwdModel: TransactionPwdModel): Observable<BaseBean<Any>>

    @POST("shops/app/updatePassWord")
    fun updatePassword(@Body updatePwdBody: UpdatePwdBody):Observable<BaseBean<Any>>

    /**
     * The same WithDraw body type is posted to this path and to the "/simple" path below, and both
     * replies ignore their data.
     */
    @POST("shops/apply/withdraw")
    fun withdraw(@Body withDraw: WithDraw): Observable<BaseBean<Any>>

    @POST("shops/apply/withdraw/simple")
    fun withdrawSimple(@Body withDraw: WithDraw): Observable<BaseBean<Any>>

    /**
     * The default argument only helps Kotlin callers, who send "{}" when they omit the body. Java
     * callers see no default and must pass a JSONObject.
     */
    @POST("system/queryDCharacteristic")
    fun queryFeatureList(@Body body:JSONObject = JSONObject()):Observable<BaseListBean<FeatureListResultBody>>

    /**
     * As with queryFeatureList, leaving out the argument from Kotlin posts an empty JSON object.
     */
    @POST("system/queryGoodsSpecification")
    fun queryGoodsSpecification(@Body body:JSONObject = JSONObject()):Observable<BaseListBean<GoodPrepertyBody>>

    @POST("goods/app/getGoodsList")
    fun getGoodsList(@Body goodListBody: GoodListBody): Observable<BaseBean<GoodsListResultBody>>

    /**
     * upOrDown defaults to 1 when omitted, and any other Int is sent unchanged, with no range
     * check.
     */
    @GET("goods/app/goodsUpOrDown")
    fun goodsUpOrDown(@Query("goodsId")goodsId:String,@Query("upOrDown")upOrDown:Int=1): Observable<BaseBean<Any>>

    @GET("goods/app/deleteGoods")
    fun deleteGoods(@Query("goodsId")goodsId:String): Observable<BaseBean<Any>>

    @GET("goods/app/updateGoodsName")
    fun updateGoodsName(@Query("goodsId")goodsId:String,@Query("goodsName")goodsName:String): Observable<BaseBean<Any>>

    @POST("goods/app/countGoodsBySeller")
    fun getGoodsManageCount(): Observable<BaseBean<GoodManageCountResultBody>>

    /**
     * This method and getDealManageList post to the same path, one with a DailyDealDataBody and
     * one with an empty body. Both parse the same list result.
     */
    @POST("order/app/countTransactionBySeller")
    fun countTransactionBySeller(@Body dailyDealDataBody: DailyDealDataBody): Observable<BaseListBean<DealManageResultBody>>

    @POST("order/app/countTransactionBySeller")
    fun getDealManageList(): Observable<BaseListBean<DealManageResultBody>>

    /**
     * closeReason goes in the query string, so long or non-ASCII reasons are URL-encoded there
     * rather than sent in a body.
     */
    @GET("order/closeOrderBySeller")
    fun closeOrder(@Query("orderId")orderId:String,@Query("closeReason")closeReason:String): Observable<BaseBean<Any>>

    @POST("order/SPSendOrderBySeller")
    fun deliverOrder(@Body deliverOrderBody: DeliverOrderBody): Observable<BaseBean<Any>>

    /**
     * The leading slash makes this resolve from the host root, unlike searchOtherOrderBySeller,
     * which is relative to the base path but returns the same response type.
     */
    @POST("/order/app/searchOrderBySeller")
    fun searchOrderBySeller(@Body searchOrderBySeller: SearchOrderBySeller): Observable<BaseBean<SearchOrderBySellerResponse>>

    @GET("order/v4/searchRecentOrder")
    fun getRecentOrder(@Query("groupId")groupId:String): Observable<BaseBean<SearchOrderBySellerResponse>>

    @GET
    fun getObjectByUrl(@Url url: String): Observable<BaseBean<Any>>

    @POST("goods/app/searchType")
    fun searchGoodsType(@Body goodTypeBody: GoodTypeBody): Observable<BaseListBean<GoodTypeResultBody>>

    /**
     * It is a POST with no inputs, and the reply is a single GoodTypeResultBody, unlike the list
     * returned by searchGoodsType.
     */
    @POST("goods/searchRecentGoodsTypeByApp")
    fun getRecentGoodsType(): Observable<BaseBean<GoodTypeResultBody>>

    @GET("goods/app/searchTypeByName")
    fun searchGoodsTypeByName(@Query("typeName")typeName:String): Observable<BaseListBean<SearchGoodsTypeResultBody>>

    /**
     * clientType defaults to "1" for Kotlin callers that omit it, and appVersion is sent as given.
     */
    @POST("system/upAppVersion")
    fun upAppVersion(@Query("appVersion")appVersion: String,@Query("clientType")clientType: String="1"): Observable<BaseBean<UpAppDetails>>

    @GET
    fun getStatusByUrl(@Url url: String): Observable<BaseBean<Any>>

    @POST("shops/app/addShopsOpinion")
    fun submitOpinion(@Body submitOpinionBody: SubmitOpinionBody): Observable<BaseBean<Any>>

    /**
     * Like uploadShopsPic, the part must carry its own name. Here, though, the reply data is a
     * String rather than a JSONObject.
     */
    @Multipart
    @POST("shops/app/uploadTxPic")
    fun uploadTxPic(@Part part: MultipartBody.Part):Observable<BaseBean<String>>

    @GET("shops/app/logout")
    fun logout():Observable<BaseBean<Any>>

    @POST("coupon/addOrUpdateCouponCategory")
    fun addOrUpdateCouponCategory(@Body body: CouponCategory): Observable<BaseBean<String>>

    /**
     * The coupon list comes back in BaseListBean, with the filters taken from the CouponList body.
     */
    @POST("coupon/appCouponCategoryList")
    fun queryCouponCategoryList(@Body couponList:CouponList): Observable<BaseListBean<Coupon>>

    /**
     * The LoginBean in the reply is the only result of this call; the interface does not store it,
     * so the caller must keep whatever it needs for later requests.
     */
    @POST("shops/app/login")
    fun login(@Body loginBody: LoginBody): Observable<BaseBean<LoginBean>>

    @POST("goods/app/replyCommentBySeller")
    fun replyComment(@Body replyCommentBody: ReplyCommentBody): Observable<BaseBean<Any>>

    @GET("conf/pic/businessLicense")
    fun scanBusinessLicense(@Query("urlPath")urlPath:String): Observable<BaseBean<String>>

    @GET("message/queryNotReadMsg")
    fun getUnreadMessageInfo(): Observable<BaseBean<JSONObject>>

    @GET("goods/app/checkCommentByOrderGoodsId")
    fun getCommentDetail(@Query("orderGoodsId")orderGoodsId:String): Observable<BaseBean<CommentResultBody>>

    @GET("system/checkShopsRefundCause")
    fun getRefuseReasons(): Observable<BaseListBean<RefuseReasonResultBody>>

    @GET("system/queryCloseOrderBySeller")
    fun getCloseOrderReasons(): Observable<BaseListBean<CLoseOrderReasonResultBody>>

    /**
     * The card number is sent as a query parameter on a GET, so it appears in the request URL.
     */
    @GET("shops/app/v3/unBindBackCard")
    fun unBindBackCard(@Query("bankCard")bankCard:String): Observable<BaseBean<Any>>

    @GET("order/queryDefaultAndAllLogistics")
    fun getDeliverProviders(): Observable<BaseBean<DeliverProviderResultBody>>

    @GET("order/addShopsDefaultLogistics")
    fun setDefaultDeliverProviders(@Query("defaultLogisId")defaultLogisId:String): Observable<BaseBean<Any>>

    @GET("order/SPReturnMoneyBySeller")
    fun returnMoney(@Query("returnId")returnId:String): Observable<BaseBean<Any>>

    @GET("order/app/freeFareBySeller")
    fun freeFare(@Query("orderId") orderId:String): Observable<BaseBean<Any>>

    @GET("order/app/checkReturnNum")
    fun checkReturnNum():Observable<BaseBean<CheckReturnNum>>

    @Streaming
    @GET
    fun downloadFile(@Url url:String): Observable<ResponseBody>

    /**
     * It is a POST with only a query parameter; the status comes back as a bare String in
     * BaseBean.
     */
    @POST("order/queryOrderStatus")
    fun getOrderStatus(@Query("orderId") orderId:String):Observable<BaseBean<String>>

    @POST("shops/setIn/shopsSettledInBond")
    fun submitSettledInBond(@Body contract: DepositDto): Observable<BaseBean<String>>

    /**
     * Writing value = "goodsId" is the same as passing the name positionally, so this sends a
     * plain goodsId query parameter.
     */
    @POST("goods/checkOrderStatusByGoods")
    fun checkGoodsStatus(@Query(value = "goodsId") goodsId:String): Observable<BaseBean<JSONObject>>

    /**
     * The EForum body carries the filter conditions, and the reply is a single
     * QueryForByCondition.
     */
    @POST("find/forum/queryForByCondition")
    fun queryForumByCondition(@Body body:EForum): Observable<BaseBean<QueryForByCondition>>

    /**
     * HelpPoorBody is posted as JSON, and the reply data is ignored, so success can only be read
     * from the BaseBean wrapper.
     */
    @POST("shops/setIn/shopsApplyHelpPoor")
    fun applyHelpPoor(@Body helpPoorBody: HelpPoorBody):Observable<BaseBean<Any>>


}
