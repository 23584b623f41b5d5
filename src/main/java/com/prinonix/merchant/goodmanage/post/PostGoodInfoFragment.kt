/*
 * Keeps the goods form's state in plain fields, which are filled in three ways. Activity results
 * fill the category and description, dialogs fill the spec, freight template and delivery time,
 * and showDetailInfo fills everything when an existing item is edited. initView binds the views
 * and wires the pickers, and the picture uploader is attached as a child fragment once the
 * activity exists. Single-spec goods use the fixed price and stock fields, while other spec kinds
 * build rows of EditTexts at runtime. getGoodsProperties validates either layout and turns it into
 * server rows; the other getters hand the remaining state straight to the host.
 */
package com.prinonix.merchant.goodmanage.post

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.GoodsDetailResultBody
import com.prinonix.merchant.api.body.TgoodsProperty
import com.prinonix.merchant.api.body.TransPriceTemplateResultBody
import com.prinonix.merchant.base.BaseFragment
import com.prinonix.merchant.common.UploadPictureFragment
import com.prinonix.merchant.model.PicBean
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.utils.LengthLimitInputFilter
import com.prinonix.merchant.utils.PriceInputFilter
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.view.PostGoodItemLayout
import com.prinonix.merchant.view.SelectGoodPropertyDialog
import com.prinonix.merchant.view.SelectGoodPropertyDialog.GoodPropertyWrapper
import com.prinonix.merchant.view.SingleSelectBottomDialog
import com.prinonix.merchant.view.TransPriceTemplateListDialog
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_post_good_info.view.*

/**
 * The goods form PostGoodActivity hosts: main pictures, title, category, description, spec with
 * price and stock, freight template, delivery time and the two service promises. The activity
 * reads it through the getters when the seller submits.
 */
class PostGoodInfoFragment : BaseFragment() {

    companion object {
        /**
         * onActivityResult uses these codes to tell the category picker from the description
         * screen.
         */
        private const val REQUEST_TYPE = 1
        const val REQUEST_DESC = 2
        /**
         * Each pair is (code returned by getDeliverTimeType, label shown). The first pair is the
         * default.
         */
        private val DELIVER_TIMES = listOf("1" to "24小时内发货", "2" to "48小时内发货", "3" to "72小时内发货")

        fun newInstance(type: Int) = PostGoodInfoFragment().apply {
            arguments = Bundle().apply { putInt("type", type) }
        }
    }

    // Created together with the fragment with MAX_PICTURE_SIZE set to 5, and attached as a child
    // in onActivityCreated. getHeadGoodsPicture reads its pictures back.
    private val headPictures = UploadPictureFragment().apply { MAX_PICTURE_SIZE = 5 }
    // All of these are bound in initView, which BaseFragment runs during onCreateView. Reading any
    // of them before the view exists throws UninitializedPropertyAccessException.
    private lateinit var etName: EditText
    private lateinit var etPrice: EditText
    private lateinit var etStock: EditText
    private lateinit var itemType: PostGoodItemLayout
    private lateinit var itemDesc: PostGoodItemLayout
    private lateinit var itemProperty: PostGoodItemLayout
    private lateinit var itemFare: PostGoodItemLayout
    private lateinit var itemDeliver: PostGoodItemLayout
    private lateinit var layoutSingle: View
    private lateinit var layoutMulti: View
    private lateinit var specRows: LinearLayout
    private lateinit var swSevenDay: Switch
    private lateinit var swPayForFake: Switch

    // Category id from the type picker or from the edited goods. It stays null until one is
    // chosen.
    private var goodsType: String? = null
    // Set together with detailPictures, either from the description screen or from the edited
    // goods.
    private var describe: String? = null
    private var detailPictures: List<String> = emptyList()
    // The chosen spec kind. While it is null, isMultiSpec is false and getGoodsProperties refuses
    // to build rows.
    private var property: GoodPropertyWrapper? = null
    private var fareMouldId: String? = null
    private var deliverTimeType = DELIVER_TIMES[0].first

    override fun getLayoutId(): Int = R.layout.fragment_post_good_info

    override fun initView(view: View) {
        etName = view.et_goods_name
        etPrice = view.et_price
        etStock = view.et_stock
        itemType = view.item_goods_type
        itemDesc = view.item_goods_desc
        itemProperty = view.item_goods_property
        itemFare = view.item_fare_mould
        itemDeliver = view.item_deliver_time
        layoutSingle = view.layout_single_spec
        layoutMulti = view.layout_multi_spec
        specRows = view.ll_specs
        swSevenDay = view.sw_seven_day
        swPayForFake = view.sw_pay_for_fake

        // The name is capped at 60 by LengthLimitInputFilter. The price goes through
        // PriceInputFilter, as do the prices in spec rows.
        etName.filters = arrayOf(LengthLimitInputFilter(60))
        etPrice.filters = arrayOf(PriceInputFilter())
        // The label matches deliverTimeType's starting code, so the display and the state agree
        // before any choice is made.
        itemDeliver.setText(DELIVER_TIMES[0].second)
        itemType.setOnClickListener {
            // The result carries the extras "id" and "n", which are handled under REQUEST_TYPE.
            startActivityForResult(Intent(context, SelectGoodTypeActivity::class.java), REQUEST_TYPE)
        }
        // The description screen gets the current text (empty when null) and a copy of the detail
        // picture URLs as an ArrayList.
        itemDesc.setOnClickListener { GoodDescActivity.launch(this, describe ?: "", ArrayList(detailPictures)) }
        itemProperty.setOnClickListener { selectProperty() }
        itemFare.setOnClickListener { selectFareMould() }
        itemDeliver.setOnClickListener { selectDeliverTime() }
        view.tv_add_spec.setOnClickListener { addSpecRow(null) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The uploader is attached here rather than in initView. commitAllowingStateLoss does not
        // throw if state was already saved, but the transaction can then be lost on restore.
        childFragmentManager.beginTransaction()
                .replace(R.id.fl_head_pictures, headPictures)
                .commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or a result without data leaves the form unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // Missing extras become empty strings, so goodsType is set to "" rather than null.
            REQUEST_TYPE -> setType(data.getStringExtra("id") ?: "", data.getStringExtra("n") ?: "")
            REQUEST_DESC -> {
                describe = data.getStringExtra("desc")
                // A result without the "urls" extra clears the detail pictures.
                detailPictures = data.getStringArrayListExtra("urls") ?: emptyList()
                showDescribe()
            }
        }
    }

    // Used both by the category result and by callers outside this class; it stores the id and
    // shows the name.
    fun setType(symbol: String, name: String) {
        goodsType = symbol
        itemType.setText(name)
    }

    /**
     * 单规格 shows one price and stock; any other spec kind lists one row per spec value.
     */
    fun setProperty(property: GoodPropertyWrapper) {
        // The kind is stored first because isMultiSpec reads this field.
        this.property = property
        itemProperty.setText(property.good.name)
        val multi = isMultiSpec()
        layoutSingle.visibility = if (multi) View.GONE else View.VISIBLE
        layoutMulti.visibility = if (multi) View.VISIBLE else View.GONE
        // Switching to multi-spec with no rows adds one blank row. Existing rows are kept, so
        // callers clear them when the kind changes.
        if (multi && specRows.childCount == 0) addSpecRow(null)
    }

    // A null detail changes nothing in the form.
    fun showDetailInfo(detail: GoodsDetailResultBody?) {
        detail ?: return
        val goods = detail.goods
        etName.setText(goods.goodsName ?: "")
        goodsType = goods.goodsType
        itemType.setText(detail.typeName)
        describe = goods.goodsDescribe
        detailPictures = detail.detailGoodsPicture
        showDescribe()
        // Existing main pictures go to the uploader as PicBean entries built from their URLs.
        headPictures.setPicData(detail.headGoodsPicture.map { PicBean(null, true, it, true) })
        fareMouldId = goods.fareMouldId
        itemFare.setText(detail.fareMouldName)
        // An unknown delivery code keeps the current choice and label.
        DELIVER_TIMES.find { it.first == goods.deliverTimeType }?.let {
            deliverTimeType = it.first
            itemDeliver.setText(it.second)
        }
        // Each switch is on only for the string "1"; null or any other value turns it off.
        swSevenDay.isChecked = goods.sevenDay == "1"
        swPayForFake.isChecked = goods.payForFake == "1"
        val properties = detail.goodsProperties
        // With no spec rows, a host that is not a PostGoodActivity, or no matching kind, the spec
        // part stays as it is.
        val first = properties.firstOrNull() ?: return
        val types = (activity as? PostGoodActivity)?.types ?: return
        // The kind is matched against the first row by id or by name. For example, a first row
        // with proName1 "颜色" picks the kind named "颜色" even if the ids differ.
        val found = types.find { it.good.id == first.proId1 || it.good.name == first.proName1 } ?: return
        // Marks only the found kind as selected in the host's shared list.
        types.forEach { it.isSelected = it === found }
        // Clearing first stops setProperty from keeping old rows. For multi-spec, setProperty then
        // adds one blank row, which the second clear removes before the saved rows are added.
        specRows.removeAllViews()
        setProperty(found)
        if (isMultiSpec()) {
            specRows.removeAllViews()
            properties.forEach { addSpecRow(it) }
        } else {
            // For single spec, only the first row's price and stock are shown.
            etPrice.setText(first.price ?: "")
            etStock.setText(first.stockNum.toString())
        }
    }

    // Only pictures marked as uploaded that have a non-empty URL are returned. A null list gives
    // an empty result.
    fun getHeadGoodsPicture(): List<String> =
            headPictures.getPicData()?.filter { it.isUploaded && it.url.isNotEmpty() }?.map { it.url } ?: emptyList()

    fun getGoodsName(): String = etName.text.toString().trim()

    fun getGoodsType(): String? = goodsType

    fun getGoodsDescribe(): String? = describe

    fun getDetailGoodsPicture(): List<String> = detailPictures

    fun getFareMouldId(): String? = fareMouldId

    // Any chosen kind whose name is not 单规格 counts as multi-spec. With no kind chosen, this is
    // false.
    fun isMultiSpec(): Boolean = property != null && property?.good?.name != "单规格"

    fun getPrice(): String = etPrice.text.toString().trim()

    fun getDeliverTimeType(): String = deliverTimeType

    fun isSevenDay(): Boolean = swSevenDay.isChecked

    fun isPayForFake(): Boolean = swPayForFake.isChecked

    /**
     * The spec rows as the server takes them, or null (after telling the seller why) when the
     * spec, a price or a stock is missing.
     */
    fun getGoodsProperties(): List<TgoodsProperty>? {
        val kind = property?.good
        if (kind == null) {
            ToastUtil.showToast("请选择商品规格")
            return null
        }
        // In multi-spec, each row's first three children are read as value, price and stock. In
        // single spec, one row is made from the fixed fields with an empty value.
        val rows = if (isMultiSpec()) {
            (0 until specRows.childCount).map { i ->
                val row = specRows.getChildAt(i) as LinearLayout
                Triple(text(row, 0), text(row, 1), text(row, 2))
            }
        } else listOf(Triple("", getPrice(), etStock.text.toString().trim()))
        // This can only happen in multi-spec, after the seller has deleted every row.
        if (rows.isEmpty()) {
            ToastUtil.showToast("请添加商品规格")
            return null
        }
        // The return inside this inline forEach leaves getGoodsProperties itself, so the first
        // failing row stops the check with its message. For example, a price of "0" or "abc" gives
        // 0.0 and shows 请输入正确的价格.
        rows.forEach { (value, price, stock) ->
            val problem = when {
                isMultiSpec() && value.isEmpty() -> "请输入规格名称"
                (price.toDoubleOrNull() ?: 0.0) <= 0 -> "请输入正确的价格"
                // A stock of "" or "3.5" fails toIntOrNull and is reported here.
                stock.toIntOrNull() == null -> "请输入库存"
                else -> null
            }
            if (problem != null) {
                ToastUtil.showToast(problem)
                return null
            }
        }
        // Every row gets the kind's id (empty if null) and name. toInt cannot throw here because
        // every stock already passed toIntOrNull above.
        return rows.map { (value, price, stock) ->
            TgoodsProperty().apply {
                proId1 = kind.id ?: ""
                proName1 = kind.name
                proValue1 = value
                this.price = price
                stockNum = stock.toInt()
            }
        }
    }

    // Relies on the row built by addSpecRow: children 0 to 2 are the EditTexts, and the delete
    // TextView comes last.
    private fun text(row: LinearLayout, index: Int) = (row.getChildAt(index) as EditText).text.toString().trim()

    // Shows the text if there is any. Otherwise it shows a picture count, such as 已添加3张图片 for
    // three URLs, or else stays blank.
    private fun showDescribe() {
        itemDesc.setText(when {
            !describe.isNullOrEmpty() -> describe
            detailPictures.isNotEmpty() -> "已添加${detailPictures.size}张图片"
            else -> ""
        })
    }

    /**
     * One row of a multi-spec goods item: value, price, stock and a delete button.
     */
    private fun addSpecRow(property: TgoodsProperty?) {
        // Does nothing when the fragment has no context, for example when it is detached.
        val ctx = context ?: return
        val row = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
        // Each field is appended to the row in call order, which text() depends on. Zero width
        // with weight 1 gives each field an equal share of the width.
        fun field(hint: String, value: String?, type: Int) = EditText(ctx).apply {
            this.hint = hint
            inputType = type
            setText(value ?: "")
            row.addView(this, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        field("规格", property?.proValue1, InputType.TYPE_CLASS_TEXT)
        // Setting filters replaces the field's filter array, so only the price field gets
        // PriceInputFilter.
        field("价格", property?.price, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL).filters = arrayOf(PriceInputFilter())
        field("库存", property?.stockNum?.toString(), InputType.TYPE_CLASS_NUMBER)
        row.addView(TextView(ctx).apply {
            text = "删除"
            setPadding(24, 24, 24, 24)
            // Deleting removes the whole row from specRows, so getGoodsProperties no longer sees
            // it.
            setOnClickListener { specRows.removeView(row) }
        })
        specRows.addView(row)
    }

    private fun selectProperty() {
        // The spec kinds come from the host activity; without them no dialog is shown.
        val types = (activity as? PostGoodActivity)?.types
        if (types.isNullOrEmpty()) return
        SelectGoodPropertyDialog(context!!, types).apply {
            listener = object : SelectGoodPropertyDialog.OnPropertySelectListener {
                override fun onPropertySelect(property: GoodPropertyWrapper) {
                    // Picking a different kind drops the rows typed for the old one. Picking the
                    // same object again keeps them.
                    if (property !== this@PostGoodInfoFragment.property) specRows.removeAllViews()
                    setProperty(property)
                }
            }
        }.show()
    }

    private fun selectFareMould() {
        // Stays up until the template list arrives or the request fails; both paths hide it.
        loadingDialog.show()
        ApiServices().merchantService.getTransPriceTemplateList()
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseListBean<TransPriceTemplateResultBody>>() {
                    override fun onNext(bean: BaseListBean<TransPriceTemplateResultBody>) {
                        loadingDialog.hide()
                        // A missing or empty list tells the seller to add a template on the
                        // computer, and no dialog opens.
                        if (bean.data.isNullOrEmpty()) {
                            ToastUtil.showToast("暂无运费模板，请先在电脑端添加")
                            return
                        }
                        TransPriceTemplateListDialog(context!!).apply {
                            listener = object : TransPriceTemplateListDialog.OnTemplateClickLstener {
                                override fun onTemplateClick(result: TransPriceTemplateResultBody) {
                                    fareMouldId = result.tempId
                                    itemFare.setText(result.tempName)
                                }
                            }
                            show()
                            // The data is loaded after show(), together with the current
                            // fareMouldId (empty when none is set).
                            loadData(true, bean.data, fareMouldId ?: "")
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        // Hides the dialog before BaseObserver's own error handling runs.
                        super.onError(e)
                    }
                })
    }

    private fun selectDeliverTime() {
        // Labels are listed in DELIVER_TIMES order, so the picked position indexes the same list
        // to find the code.
        SingleSelectBottomDialog("发货时间", DELIVER_TIMES.map { it.second }, context!!).apply {
            listener = object : SingleSelectBottomDialog.OnSelectListener {
                override fun onSelect(position: Int) {
                    deliverTimeType = DELIVER_TIMES[position].first
                    itemDeliver.setText(DELIVER_TIMES[position].second)
                }
            }
        }.show()
    }
}
