/*
 * Shows an address form with a three-level region picker built from the address.json asset.
 * initData reads an optional AddressBean from the "bean" extra, and initView wires the picker row
 * and the submit button before calling fillUI. fillUI parses the asset, copies the bean into the
 * fields and preselects its region by matching codes. The picker's selection callback writes
 * tv_area and selectedAddressPickerDataBean, and fillUI reaches the same callback through
 * returnData. The isDeliver and isReturn flags drive the two type buttons through setDeliver and
 * setReturn, and saving is left to the subclass's doSubmit.
 */
package com.prinonix.merchant.mine

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.AddressBean
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.model.AddressPickerDataBean
import com.prinonix.merchant.model.SelectedAddressPickerDataBean
import com.prinonix.merchant.utils.setButtonColors
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.suke.widget.SwitchButton
import com.tencent.bugly.crashreport.CrashReport
import com.raldaro.toolslib.FileUtils
import com.raldaro.toolslib.KeyboardUtils
import com.orhanobut.logger.Logger

abstract class AbsAddressDetailActivity : BaseActivity() {

    /**
     * Region tree parsed from address.json, where each entry's ch list holds the next level down.
     * The picker lists and the code lookups both index this tree by the same positions.
     */
    lateinit var addressPickerDataList: MutableList<AddressPickerDataBean>
    /**
     * Built lazily by createPickerView, so it stays null until the first picker click or until
     * fillUI loads an existing address.
     */
    var addressPickerView: OptionsPickerView<String>? = null
    /**
     * Null means a new address, and both getBarTitle and fillUI branch on that.
     */
    var addressBean: AddressBean? = null
    /**
     * Filled by the picker callback with names and codes. For a bean without a provinceCode,
     * fillUI fills it with the bean's texts only.
     */
    var selectedAddressPickerDataBean: SelectedAddressPickerDataBean? = null
    var isDeliver = false
    var isReturn = false

    companion object {
        const val ADDRESS_REQUEST_CODE = 101
    }

    /**
     * Flattens the tree into three parallel label lists: items1[i] for entry i, items2[i][j] for
     * its child j, and items3[i][j][k] for that child's child k. The callback maps the chosen
     * positions back into addressPickerDataList by the same indices, so the lists must stay
     * aligned with the tree. Every first- and second-level entry needs a non-null ch, or the !!
     * throws.
     */
    private fun createPickerView() {
        val items1 = ArrayList<String>(addressPickerDataList.size)
        for (data in addressPickerDataList) {
            items1.add(data.getPickerViewText())
        }
        val items2 = ArrayList<MutableList<String>>(addressPickerDataList.size)
        for (data in addressPickerDataList) {
            val ch = data.ch!!
            val list = ArrayList<String>(ch.size)
            for (region in ch) {
                list.add(region.getPickerViewText())
            }
            items2.add(list)
        }
        val items3 = ArrayList<MutableList<MutableList<String>>>(addressPickerDataList.size)
        for (data in addressPickerDataList) {
            val ch = data.ch!!
            val list = ArrayList<MutableList<String>>(ch.size)
            for (region in ch) {
                val ch2 = region.ch!!
                val list2 = ArrayList<String>(ch2.size)
                for (region1 in ch2) {
                    list2.add(region1.getPickerViewText())
                }
                list.add(list2)
            }
            items3.add(list)
        }
        addressPickerView = OptionsPickerBuilder(
            this
        ) { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            val tx1 = if (items1.isNotEmpty()) items1[options1] else ""
            val tx2 = if (items2.isNotEmpty() && items2[options1].isNotEmpty()) items2[options1][option2] else ""
            val tx3 =
                if (items3.isNotEmpty() && items3[options1].isNotEmpty() && items3[options1][option2][options3].isNotEmpty()) items3[options1][option2][options3] else ""
            (findViewById<TextView>(R.id.tv_area)).text = "$tx1 $tx2 $tx3"
            // Positions index the tree directly. For options (2, 0, 3), the city comes from
            // addressPickerDataList[2].ch[0], and the area comes from that city's ch[3].
            selectedAddressPickerDataBean = SelectedAddressPickerDataBean().apply {
                this.provinceText = addressPickerDataList[options1].n
                this.cityText = addressPickerDataList[options1].ch!![option2].n
                this.areaText = addressPickerDataList[options1].ch!![option2].ch!![options3].n
                this.provinceCode = addressPickerDataList[options1].c
                this.cityCode = addressPickerDataList[options1].ch!![option2].c
                this.areaCode = addressPickerDataList[options1].ch!![option2].ch!![options3].c
            }
        }
            .setTitleText("城市选择")
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
            .setContentTextSize(20)
            .build()
        addressPickerView?.setPicker(
            items1,
            items2,
            items3
        )

    }

    private fun showPicker() {
        KeyboardUtils.hideKeyboard(this)
        // The first click builds the picker and shows it. Later clicks reset the picker to the
        // first province, city and district before showing it.
        if (addressPickerView == null) {
            createPickerView()
            addressPickerView?.show()
        } else {
            // When fillUI has already built the picker for an existing address, even the first
            // click lands here. The preselected region is then replaced by positions 0, 0, 0.
            addressPickerView?.setSelectOptions(0, 0, 0)
            addressPickerView?.show()
        }
    }

    override fun initView() {
        super.initView()
        // Gives the lateinit field a value before fillUI replaces it with the parsed asset.
        addressPickerDataList = ArrayList()
        findViewById<LinearLayout>(R.id.layout_address_picker).setOnClickListener {
            showPicker()
        }
        findViewById<QMUIRoundButton>(R.id.submit)
            .setOnClickListener {
                doSubmit()
            }
        fillUI()
    }

    abstract fun doSubmit()

    /**
     * Reads isDeliver only, so callers must change the flag first and then call this to recolour
     * btn_type_deliver.
     */
    fun setDeliver() {
        if (isDeliver) {
            setButtonColors(
                findViewById<QMUIRoundButton>(R.id.btn_type_deliver),
                ContextCompat.getColorStateList(this, R.color.colors_button_transparent),
                ContextCompat.getColorStateList(this, R.color.colors_button_blue)
            )
            findViewById<QMUIRoundButton>(R.id.btn_type_deliver)
                .setTextColor(Color.WHITE)
        } else {
            setButtonColors(
                findViewById<QMUIRoundButton>(R.id.btn_type_deliver),
                ContextCompat.getColorStateList(this, R.color.colors_button_blue),
                ContextCompat.getColorStateList(this, R.color.colors_button_white)
            )
            findViewById<QMUIRoundButton>(R.id.btn_type_deliver)
                .setTextColor(Color.parseColor("#FF29A3FF"))
        }
    }

    /**
     * Same pattern as setDeliver, driven by isReturn and applied to btn_type_return.
     */
    fun setReturn() {
        if (isReturn) {
            setButtonColors(
                findViewById<QMUIRoundButton>(R.id.btn_type_return),
                ContextCompat.getColorStateList(this, R.color.colors_button_transparent),
                ContextCompat.getColorStateList(this, R.color.colors_button_blue)
            )
            findViewById<QMUIRoundButton>(R.id.btn_type_return)
                .setTextColor(Color.WHITE)
        } else {
            setButtonColors(
                findViewById<QMUIRoundButton>(R.id.btn_type_return),
                ContextCompat.getColorStateList(this, R.color.colors_button_blue),
                ContextCompat.getColorStateList(this, R.color.colors_button_white)
            )
            findViewById<QMUIRoundButton>(R.id.btn_type_return)
                .setTextColor(Color.parseColor("#FF29A3FF"))
        }
    }

    override fun getBarTitle(): String {
        return if (addressBean == null) {
            "新增地址"
        } else {
            "更改地址"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_address_detail
    }

    override fun initBar() {
        mTopBar = findViewById<QMUITopBar>(R.id.topbar_white)
    }

    /**
     * The cast is nullable, so a missing "bean" extra leaves addressBean null and the screen in
     * add mode.
     */
    override fun initData() {
        super.initData()
        intent?.let {
            addressBean = intent.getSerializableExtra("bean") as AddressBean?
        }
    }

    /**
     * Builds code1, code2 and code3 with the same shape and order as the picker's label lists, so
     * a code found at a position gives the picker index for that level. With no bean, this only
     * loads the tree and recolours the buttons.
     */
    fun fillUI() {
        addressPickerDataList = getPickerData().toMutableList()
        val code1 = ArrayList<String>(addressPickerDataList.size)
        for (data in addressPickerDataList) {
            code1.add(data.c)
        }
        val code2 = ArrayList<MutableList<String>>(addressPickerDataList.size)
        for (data in addressPickerDataList) {
            val ch = data.ch!!
            val list = ArrayList<String>(ch.size)
            for (region in ch) {
                list.add(region.c)
            }
            code2.add(list)
        }
        val code3 = ArrayList<MutableList<MutableList<String>>>(addressPickerDataList.size)
        for (data in addressPickerDataList) {
            val ch = data.ch!!
            val list = ArrayList<MutableList<String>>(ch.size)
            for (region in ch) {
                val ch2 = region.ch!!
                val list2 = ArrayList<String>(ch2.size)
                for (region1 in ch2) {
                    list2.add(region1.c)
                }
                list.add(list2)
            }
            code3.add(list)
        }

        addressBean?.let {
            val etName = findViewById<EditText>(R.id.et_name)
            etName.setText(it.addressee)
            val etMobile = findViewById<EditText>(R.id.et_mobile)
            etMobile.setText(it.addresseePhone)
            val etAddressDetail = findViewById<EditText>(R.id.et_address_detail)
            etAddressDetail.setText(it.districtText)
            // A null flag becomes "-1" and falls to else. For example, "2" selects both buttons
            // and "1" selects only the return button.
            when (it.addrTypeFlag ?:"-1") {
                "0" -> {
                    isDeliver = true
                    isReturn = false
                }
                "1" -> {
                    isDeliver = false
                    isReturn = true
                }
                "2" -> {
                    isDeliver = true
                    isReturn = true
                }
                else -> {
                    isDeliver = false
                    isReturn = false
                }
            }
            // The picker must exist before setSelectOptions and returnData below, because both are
            // no-ops on a null view.
            createPickerView()
            // With no provinceCode there is nothing to look up, so the stored texts are shown as
            // they are and the picker starts at its first entries.
            if (it.provinceCode.isNullOrEmpty()) {
                // 当code为空时，重新选择
                findViewById<TextView>(R.id.tv_area).text = "${it.provinceText} ${it.cityText} ${it.areaText}"
                selectedAddressPickerDataBean = SelectedAddressPickerDataBean().apply {
                    this.provinceText = it.provinceText
                    this.cityText = it.cityText
                    this.areaText = it.areaText
                }
                addressPickerView?.setSelectOptions(0, 0, 0)
            } else {
                // 当code 不为空时
                try {

                    // indexOf gives -1 for a province or city code that is missing from the asset.
                    // Indexing code2 or code3 with -1 throws, which lands in the catch and leaves
                    // tv_area unset.
                    val options1 = code1.indexOf(it.provinceCode)
                    val options2 = code2[options1].indexOf(it.cityCode)
                    val options3 = code3[options1][options2].indexOf(it.areaCode)
                    addressPickerView?.setSelectOptions(options1, options2, options3)
                    // Makes the picker report its current positions to the selection callback,
                    // which fills tv_area and selectedAddressPickerDataBean as if the user had
                    // chosen them.
                    addressPickerView?.returnData()
                } catch (e: Exception) {
                    // The whole bean is serialized into the message, so the logged and reported
                    // exception carries the codes that failed to match.
                    val exception = Exception("parse address c fail,data:${JSON.toJSONString(addressBean)}")
                    Logger.e(exception, "")
                    CrashReport.postCatchedException(exception)
                }
            }
            val sbDefault = findViewById<SwitchButton>(R.id.sb_default)
            // Only the string "1" turns the switch on; null or any other value leaves it off.
            sbDefault.isChecked = it.addrDefault == "1"
        }
        // Runs even without a bean, so both buttons get their unselected colours from the false
        // defaults.
        setDeliver()
        setReturn()
    }


    /**
     * Reads and parses the asset on every call, and fillUI calls it once each time it runs.
     */
    fun getPickerData(): List<AddressPickerDataBean> {
        return JSON.parseArray(FileUtils.readAssetFile(this, "address.json"), AddressPickerDataBean::class.java)
    }

}
