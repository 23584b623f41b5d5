/*
 * Ships one seller order. start() passes the order and goods ids in the intent, and initData reads
 * them into bean and mOrderGoodsIds. fillUI shows the order number and its temporary address, and
 * it starts a request for the default logistics provider. The seller then picks a delivery type in
 * a picker and may choose another provider or edit the address; both come back through
 * onActivityResult. doSubmit joins bean, newAddress, logisticsCode and currentOption into a
 * DeliverOrderBody, and on success it returns RESULT_OK to the caller and finishes.
 */
package com.prinonix.merchant.ordermanage.dfh

import android.app.Activity
import android.content.Intent
import android.view.View

import com.alibaba.fastjson.JSON
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.Address
import com.prinonix.merchant.api.body.AddressBean
import com.prinonix.merchant.api.body.DeliverOrderBody
import com.prinonix.merchant.api.body.DeliverProviderResultBody
import com.prinonix.merchant.api.body.SearchOrderBySellerResponseList
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.mine.AbsAddressDetailActivity
import com.prinonix.merchant.mine.EditAddressFromDeliverActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.utils.ToastUtil
import com.google.gson.Gson
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.DensityUtils
import com.raldaro.toolslib.KeyboardUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_deliver.*

class DeliverActivity : BaseActivity() {

    // The order being shipped, read from the "bean" extra. Its temporaryAddress JSON string is the
    // address used when no edited address exists.
    var bean: SearchOrderBySellerResponseList ?= null
    // The address returned by the address editor. Once it is non-null it wins over the order's
    // temporary address in doEditAddress and doSubmit, and it makes changeAddress "1".
    var newAddress: Address ?= null

    // Sent as logisticsCompany. It is set by loadDefaultLogistics or by the provider picker
    // result; if it is still null, an empty string is sent.
    var logisticsCode: String ?= null

    override fun initView() {
        super.initView()

        fillUI()

        // The provider row opens DeliverProviderActivity, and its result arrives in
        // onActivityResult.
        layout_deliver_provider.setOnClickListener {
            DeliverProviderActivity.start(this)
        }
        tv_edit_address.setOnClickListener { doEditAddress() }
        submit.setOnClickListener { doSubmit() }
        select_type.setOnClickListener {
            // Hides the soft keyboard before the picker opens.
            KeyboardUtils.hideKeyboard(this)
            showType()

        }
    }

    // Copies newAddress into the two address lines. It does nothing while newAddress is null, and
    // an exception leaves the earlier text in place.
    private fun refreshAddressUI(){
        if (newAddress != null){
            try {
             tv_addressee.text = "${newAddress?.addressee} ${newAddress?.addresseePhone}"
             tv_address.text = "${newAddress?.provinceText} ${newAddress?.cityText} ${newAddress?.areaText} ${newAddress?.districtText}"
            }catch (e:Exception){

            }
        }
    }

    // Built on the first call to showType and reused after that.
    var pvOptions: OptionsPickerView<String>? = null
    // true means the seller arranges logistics, so the waybill and provider fields are shown and
    // checked, and deliveryType is "1". It starts true to match the picker's preselected index 1.
    var currentOption = true



    private fun showType() {

        if (pvOptions == null) {
            // Index 0 sets currentOption to false and index 1 sets it to true. After that, the two
            // divider lines, the provider row and the waybill field are shown or hidden together.
            pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
                when(options1){
                    0->{
                        currentOption = false
                        deliver_type.text="无需物流"
                    }
                    1->{
                        currentOption = true
                        deliver_type.text="自己联系物流"
                    }
                }
                linea.visibility = if(currentOption)  View.VISIBLE else View.GONE
                lineb.visibility = if(currentOption)  View.VISIBLE else View.GONE
                logistics_rl.visibility = if(currentOption)  View.VISIBLE else View.GONE
                logistics_num.visibility = if(!currentOption)  View.GONE else View.VISIBLE
            })
                .setSubmitText("完成")                                  // 提交按钮文字
                .setSubCalSize(DensityUtils.dp2px(this, 6f))             // 确定和取消文字大小
                .setTitleText("选择发货方式")                                  // 标题文字
                .setTitleColor(resources.getColor(R.color.c_ff707070))             // 标题颜色
                .setCancelColor(resources.getColor(R.color.c_ff29a3ff))            // 取消按钮颜色
                .setSubmitColor(resources.getColor(R.color.c_ff29a3ff))            // 确定按钮颜色
                .setLineSpacingMultiplier(1.2f)
                .build<String>()
            val pro = listOf("无需物流", "自己联系物流")

            // A picker with one column of two entries. setSelectOptions(1) preselects the second
            // entry, which agrees with currentOption's first value.
            pvOptions!!.setPicker(pro, null, null)
            pvOptions!!.setSelectOptions(1)
        }
        // Keeps repeated taps from calling show() again while the picker is already open.
        if(!pvOptions!!.isShowing){
            pvOptions!!.show()
        }
    }

    // Passed through unchanged from start() into orderGoodsIds. It is empty when the caller gives
    // none.
    var mOrderGoodsIds = ""
    override fun initBar() {
        mTopBar = topbar_white
    }

    override fun initData() {
        super.initData()
        bean = intent.getSerializableExtra("bean") as SearchOrderBySellerResponseList?
        mOrderGoodsIds = intent.getStringExtra("orderGoodsIds")
    }

    //编辑地址
    fun doEditAddress(){
        // An edited address is copied field by field into an AddressBean for the editor. The
        // return skips the order-address branch below.
        newAddress?.let {
            val addressBean = AddressBean()
            addressBean.addressee = it.addressee
            addressBean.addresseePhone = it.addresseePhone
            addressBean.districtText = it.districtText
            addressBean.provinceText = it.provinceText
            addressBean.cityText = it.cityText
            addressBean.areaText = it.areaText
            EditAddressFromDeliverActivity.start(this,addressBean)
            return
        }
        // With no edited address, the order's temporaryAddress JSON opens the editor instead. A
        // parse failure means the editor is not opened.
        bean?.let {
            if (bean?.temporaryAddress != null){
                try {
                    val address = Gson().fromJson("${bean?.temporaryAddress}",AddressBean::class.java)
                    EditAddressFromDeliverActivity.start(this,address)
                }catch (e:Exception){

                }
            }
        }
    }

    //提交事件 submit
    fun doSubmit(){
        // Waybill number and provider are required only in the self-arranged mode. With no
        // logistics, submission goes straight on.
        if(currentOption){
            if (et_trans_code.text.toString().isEmpty()){
                ToastUtil.showToast("请输入运单号")
                return
            }
            if (tv_deliver_provider.text.toString().isEmpty()){
                ToastUtil.showToast("请选择物流公司")
                return
            }
        }

        loadingDialog.show()
        // Uses the edited address, or else the order's parsed temporary address. addrDetail joins
        // the four parts with single spaces, for example province "P", city "C", area "A" and
        // district "D" give "P C A D".
        val address = newAddress ?: Gson().fromJson(bean?.temporaryAddress,Address::class.java)
        address?.addrDetail = address.provinceText + " " + address.cityText+ " " + address.areaText+ " " + address.districtText
        val body = DeliverOrderBody()
        // "1" tells the server the address was edited in this screen and "0" that it was not.
        if (newAddress == null){
            body.changeAddress = "0"
        }else{
            body.changeAddress = "1"
        }
        // The address goes back to the server as a JSON string, in the same form as the order's
        // temporaryAddress.
        body.temporaryAddress = Gson().toJson(address)
        body.logisticsCompany = logisticsCode ?: ""
        body.orderId = bean?.orderId ?: ""
        // Empty in the no-logistics mode. logisticsCompany above still carries any code that was
        // already set.
        body.wayBillNo = if(currentOption)  et_trans_code.text.toString() else ""

        body.orderGoodsIds  = mOrderGoodsIds
        body.deliveryType = if(currentOption) "1" else "0"
        // On success it hides the loading dialog, shows a toast, sets RESULT_OK for the caller
        // that used REQUEST_CODE and finishes. onError hides the dialog and passes the error to
        // BaseObserver.
        ApiServices().merchantService.deliverOrder(body).compose(ResponseTransformer())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :BaseObserver<BaseBean<Any>>(){
                override fun onNext(bean: BaseBean<Any>) {
                    loadingDialog.hide()
                    ToastUtil.showToast("操作成功")
                    setResult(RESULT_OK)
                    finish()
                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    super.onError(e)
                }
            })


    }

    fun fillUI(){
        // The provider request is asynchronous, so the order number and address below show before
        // its result arrives.
        loadDefaultLogistics()
        bean?.let {
            tv_order_id.text = "订单编号：${bean?.orderId}"
            // A missing temporaryAddress leaves the address lines unchanged, and a parse failure
            // does the same.
            if (bean?.temporaryAddress != null){
                try {
                    val address = Gson().fromJson("${bean?.temporaryAddress}",AddressBean::class.java)
                    tv_addressee.text = "${address.addressee} ${address.addresseePhone}"

                    tv_address.text = "${address?.provinceText} ${address?.cityText} ${address?.areaText} ${address?.districtText}"
                }catch (e:Exception){

                }
            }

        }
    }


    /**
     * 加载卖家默认物流信息
     *
     */
    fun loadDefaultLogistics(){
        // The loading dialog is hidden in both onNext and onError, so it is not left open.
        loadingDialog.show()
        ApiServices().merchantService.getDeliverProviders().compose(ResponseTransformer())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :BaseObserver<BaseBean<DeliverProviderResultBody>>(){
                override fun onNext(bean: BaseBean<DeliverProviderResultBody>) {
                    loadingDialog.hide()
                    if (bean?.data?.shopsLogis.isNullOrEmpty()){
                        // An empty or absent shopsLogis falls back to the first logistics entry;
                        // an empty logistics list leaves no provider chosen.
                        logisticsCode =bean?.data?.logistics?.firstOrNull()?.logisCode

                        tv_deliver_provider.text = bean?.data?.logistics?.firstOrNull()?.logisName
                    }else{
                        // shopsLogis is wrapped in brackets and parsed as an int array, so "3,7"
                        // becomes [3, 7]. An empty result returns early and leaves the provider
                        // unset.
                        val ids = JSON.parseArray("[${bean?.data?.shopsLogis}]",Int::class.java)
                        if (ids.isNullOrEmpty()){
                            return
                        }
                        // Keeps only providers whose id appears in shopsLogis and takes the first;
                        // if none match, no provider is chosen.
                        val deliverProvider = if (bean?.data == null || bean?.data?.logistics == null) null else bean.data?.logistics?.filter { ids.contains(it.id) }?.firstOrNull()
                        logisticsCode = deliverProvider?.logisCode
                        tv_deliver_provider.text = deliverProvider?.logisName
                    }
                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                }
            })
    }



    override fun getLayoutId(): Int {
        return R.layout.activity_deliver
    }
    override fun getBarTitle(): String {
        return "发货"
    }

    companion object {
        /**
         * The request code the calling screen checks to see this screen's RESULT_OK.
         */
        const val REQUEST_CODE = 54

        /**
         * 发货界面启动器
         *
         */
        fun start(activity: Activity?, bean: SearchOrderBySellerResponseList ,orderGoodsIds:String = "") {
            // A null activity means nothing is started.
            if (activity == null) {
                return
            }
            val intent = Intent(activity, DeliverActivity::class.java).apply {
                putExtra("bean", bean)
                putExtra("orderGoodsIds",orderGoodsIds)
            }
            // Started for a result so that the RESULT_OK set in doSubmit reaches the caller.
            activity.startActivityForResult(intent, REQUEST_CODE)

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The provider picker returns a display name and a code. The name fills the row and the
        // code replaces logisticsCode.
        if(requestCode == DeliverProviderActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK){
            val name = data?.getStringExtra("result_name") as String
            logisticsCode= data.getStringExtra("result_code")
            tv_deliver_provider.text=name
        }
        // The address editor returns an Address under "bean". It becomes newAddress, which changes
        // what doEditAddress and doSubmit use.
        if(requestCode == AbsAddressDetailActivity.ADDRESS_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            newAddress = data?.getSerializableExtra("bean") as Address
            refreshAddressUI()
        }
    }
}
