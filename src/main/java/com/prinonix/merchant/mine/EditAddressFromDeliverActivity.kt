/*
 * Reuses the address-detail form from AbsAddressDetailActivity to edit an address and hand it back
 * to the caller rather than save it. start launches the screen for ADDRESS_REQUEST_CODE, passing
 * the caller's AddressBean as the "bean" extra. initView hides the address-type and default rows
 * and fixes the deliver/return flags. doSubmit validates the region, name, phone and detail
 * fields, then packs them into an Address returned under "bean" with RESULT_OK.
 */
package com.prinonix.merchant.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView

import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.Address
import com.prinonix.merchant.api.body.AddressBean
import com.prinonix.merchant.utils.ToastUtil
import com.vdurmont.emoji.EmojiParser

/**
 * 编辑地址，并将结果以 "bean" 返回
 */
class EditAddressFromDeliverActivity : AbsAddressDetailActivity() {

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_address_type).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_address_type).visibility = View.GONE
        findViewById<TableRow>(R.id.layout_default).visibility = View.GONE
        // The flags are set before setDeliver and setReturn are called.
        isDeliver = false
        isReturn = true
        setDeliver()
        setReturn()
    }

    override fun getBarTitle(): String = "更改地址"

    override fun doSubmit() {
        // With no region chosen from the picker, the form is rejected before any text field is
        // read.
        if (selectedAddressPickerDataBean == null) {
            ToastUtil.showToast("请输入完整信息")
            return
        }
        // 检验收货人
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        if (name.isEmpty()) {
            ToastUtil.showToast("请输入收货人")
            return
        }
        // 检验手机号
        val mobile = findViewById<EditText>(R.id.et_mobile).text.toString().trim()
        if (mobile.isEmpty()) {
            ToastUtil.showToast("请输入手机号")
            return
        }
        // Only the length is checked. A value shorter than 11 characters is rejected, and any
        // value of 11 or more characters passes.
        if (findViewById<EditText>(R.id.et_mobile).text.toString().trim().length < 11) {
            ToastUtil.showToast("请输入正确格式的手机号")
            return
        }

        // 检验详细地址
        val detail = findViewById<EditText>(R.id.et_address_detail).text.toString().trim()
        if (detail.isEmpty()) {
            ToastUtil.showToast("请输入详细地址")
            return
        }

        // The detail is rejected if EmojiParser finds even one emoji in it.
        if (EmojiParser.extractEmojis(findViewById<EditText>(R.id.et_address_detail).text.toString().trim()).size > 0) {
            ToastUtil.showToast("详细地址不支持输入表情符号")
            return
        }

        // The Address is filled by position. Country is always "86"/"中国", and the region codes and
        // texts come from the picker. A null addressBean gives addrType "Y" and an empty id.
        val addr = Address(
                "",
                addressBean?.addrType ?: "Y",
                findViewById<EditText>(R.id.et_name).text.toString().trim(),
                findViewById<EditText>(R.id.et_mobile).text.toString().trim(),
                selectedAddressPickerDataBean?.areaCode ?: "",
                selectedAddressPickerDataBean?.areaText ?: "",
                "",
                "",
                selectedAddressPickerDataBean?.cityCode ?: "",
                selectedAddressPickerDataBean?.cityText ?: "",
                "86",
                "中国",
                "",
                findViewById<EditText>(R.id.et_address_detail).text.toString().trim(),
                addressBean?.id ?: "",
                "",
                "",
                "",
                selectedAddressPickerDataBean?.provinceCode ?: "",
                selectedAddressPickerDataBean?.provinceText ?: ""
        )
        // Nothing is saved here; the caller receives the Address in onActivityResult under the
        // "bean" extra.
        val intent = Intent()
        intent.putExtra("bean", addr)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
    companion object {
        /**
         * A null activity means nothing is launched.
         */
        fun start(activity: Activity?, bean: AddressBean?) {
            activity?.let {
                val intent = Intent(activity, EditAddressFromDeliverActivity::class.java)
                intent.putExtra("bean", bean)
                activity.startActivityForResult(intent, ADDRESS_REQUEST_CODE)
            }
        }
    }
}
