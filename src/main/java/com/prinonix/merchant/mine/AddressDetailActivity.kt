/*
 * Form screen for creating or editing a merchant address, built on AbsAddressDetailActivity, which
 * holds the isDeliver and isReturn flags, the picked region, addressBean and the
 * setDeliver/setReturn views. doSubmit checks, in order, the address type, the region, the name,
 * the mobile, the detail address and that the detail has no emoji. The first check that fails
 * shows a toast and stops. It then fills addressBean and posts it with addShopsAddress on the io
 * scheduler, handling the reply on the main thread. On success it sets RESULT_OK and finishes.
 * Both start overloads launch with request code 0, and the one taking a bean also sends type 0.
 */
package com.prinonix.merchant.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.AddressBean
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.ToastUtil
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.suke.widget.SwitchButton
import com.vdurmont.emoji.EmojiParser
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 商家地址详情
 */
class AddressDetailActivity : AbsAddressDetailActivity() {

  override fun initView() {
    super.initView()

    findViewById<TextView>(R.id.tv_address_type).visibility = View.VISIBLE
    findViewById<LinearLayout>(R.id.layout_address_type).visibility = View.VISIBLE

    // The type extra is -1 when absent, as with the plain start overload. With start(context,
    // bean) it is 0, so the type buttons get no listeners and the type can't be toggled here.
    if (intent.getIntExtra("type", -1) != 0) {
      //发货地址
      findViewById<QMUIRoundButton>(R.id.btn_type_deliver).setOnClickListener {
        isDeliver = !isDeliver
        setDeliver()
      }
      //退货地址
      findViewById<QMUIRoundButton>(R.id.btn_type_return).setOnClickListener {
        isReturn = !isReturn
        setReturn()
      }
    }
  }

  /**
   * Maps the two flags to a code: deliver only gives 0, return only gives 1, both give 2, and
   * neither gives -1, which doSubmit rejects.
   */
  private fun getAddrTypeFlag(): Int = when {
    isDeliver && !isReturn -> 0 //仅发货地址
    !isDeliver && isReturn -> 1//仅退货地址
    isDeliver && isReturn -> 2  //都选择
    else -> -1  //至少选择一种地址类型
  }

  override fun doSubmit() {
    if (getAddrTypeFlag() == -1) {
      ToastUtil.showToast("选择地址类型")
      return
    }
    if (selectedAddressPickerDataBean == null) {
      ToastUtil.showToast("请输入完整信息")
      return
    }

    val name = findViewById<EditText>(R.id.et_name).text.toString().trim().trim()
    if (name.isEmpty()) {
      ToastUtil.showToast("请输入收货人")
      return
    }

    val mobile = findViewById<EditText>(R.id.et_mobile).text.toString().trim().trim()
    if (mobile.isEmpty()) {
      ToastUtil.showToast("请输入手机号")
      return
    }
    // Only a minimum of 11 characters is checked, so longer input passes.
    if (findViewById<EditText>(R.id.et_mobile).text.toString().trim().trim().length < 11) {
      ToastUtil.showToast("请输入正确格式的手机号")
      return
    }

    val address = findViewById<EditText>(R.id.et_address_detail).text.toString().trim().trim()
    if (address.isEmpty()) {
      ToastUtil.showToast("请输入详细地址")
      return
    }

    // extractEmojis returns the emoji found in the text, and any non-empty result blocks
    // submission.
    val emojis = EmojiParser.extractEmojis(findViewById<EditText>(R.id.et_address_detail).text.toString().trim().trim())
    if (emojis.size > 0) {
      ToastUtil.showToast("详细地址不支持输入表情符号")
      return
    }

    // The loading dialog is shown only after every check has passed, so an early return never
    // leaves it showing.
    loadingDialog.show()

    val pickedAddressBean = selectedAddressPickerDataBean
    // A new bean is created, owned by the current userId, only when none was passed in. When
    // editing, fields not set below keep their existing values.
    if (addressBean == null)
      addressBean = AddressBean().apply {
        shopsId = AccountManager().userId
      }

    val requestBean = addressBean?.apply {
      provinceCode = pickedAddressBean?.provinceCode
      provinceText = pickedAddressBean?.provinceText
      cityCode = pickedAddressBean?.cityCode
      cityText = pickedAddressBean?.cityText
      areaCode = pickedAddressBean?.areaCode
      areaText = pickedAddressBean?.areaText
      districtText = findViewById<EditText>(R.id.et_address_detail).text.toString().trim()
      addressee = findViewById<EditText>(R.id.et_name).text.toString().trim()
      addresseePhone = findViewById<EditText>(R.id.et_mobile).text.toString().trim()
      //默认地址
      addrDefault = if (findViewById<SwitchButton>(R.id.sb_default).isChecked) "1" else "0"

      // Sent as a string, e.g. "2" when both types are chosen.
      addrTypeFlag = getAddrTypeFlag().toString()
    }

    ApiServices().merchantService.addShopsAddress(requestBean!!)
      .compose(ResponseTransformer())
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : BaseObserver<BaseBean<Any>>() {
        // setResult(RESULT_OK) reports success to the caller that used startActivityForResult.
        override fun onNext(bean: BaseBean<Any>) {
          loadingDialog.hide()
          ToastUtil.showToast("提交成功")
          setResult(Activity.RESULT_OK)
          finish()
        }

        // The dialog is hidden before BaseObserver handles the error.
        override fun onError(e: Throwable) {
          loadingDialog.hide()
          super.onError(e)
        }
      })

  }

  companion object {
    /**
     * A null activity does nothing.
     */
    fun start(context: Activity?) {
      context?.let {
        val intent = Intent(context, AddressDetailActivity::class.java)
        it.startActivityForResult(intent, 0)
      }
    }

    fun start(context: Activity?, bean: AddressBean?) {
      context?.let {
        val intent = Intent(context, AddressDetailActivity::class.java)
        intent.putExtra("bean", bean)
        intent.putExtra("type", 0)
        it.startActivityForResult(intent, 0)
      }
    }
  }

}
