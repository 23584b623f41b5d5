/*
 * Lets the user pick a transaction price template from a list inside the bottom-sliding dialog.
 * Callers pass loadData a fetch result and the current template id. The adapter then draws a blue
 * ring on the row whose tempId equals selectedTempId and a gray ring on every other row. Tapping a
 * row hands its body to listener and then starts the animated dismiss. Because mAdapter is lazy,
 * loadData can fill it before onCreate; the RecyclerView attaches to it when onCreate runs.
 */
package com.prinonix.merchant.view

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.TransPriceTemplateResultBody
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class TransPriceTemplateListDialog constructor(context: Context) : AbsBottomDialog(context) {

    private val adapterLazy by lazy {
        object : BaseQuickAdapter<TransPriceTemplateResultBody, BaseViewHolder>(R.layout.item_trans_price_template) {
            override fun convert(helper: BaseViewHolder, item: TransPriceTemplateResultBody?) {
                item?.let {
                    helper.setText(R.id.text, item.tempName)
                    // When selectedTempId is null or empty, every row gets the gray ring.
                    if (!selectedTempId.isNullOrEmpty() && item.tempId == selectedTempId) {
                        helper.setImageResource(R.id.iv_checked, R.drawable.shape_ring_blue)
                        selectedTempId = item.tempId
                    } else {
                        helper.setImageResource(R.id.iv_checked, R.drawable.shape_ring_gray)
                    }
                }
            }
        }
    }
    /**
     * Set only by loadData on success; a tap does not change it, so the blue ring shows the id the
     * caller passed in.
     */
    var selectedTempId: String? = null
    val mAdapter: BaseQuickAdapter<TransPriceTemplateResultBody, BaseViewHolder>
        get() = adapterLazy
    /**
     * Assigned only in onCreate; reading it earlier throws.
     */
    lateinit var rv: RecyclerView
    var listener: OnTemplateClickLstener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = View.inflate(baseContext, R.layout.dialog_trans_price_template_list, null)
        setContentView(view)
        setCustomView(view)
        afterCreateDialog()
        view.findViewById<ImageButton>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        rv = view.findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(baseContext)
            adapter = mAdapter
            addItemDecoration(DividerItemDecoration(baseContext, DividerItemDecoration.VERTICAL))
        }
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val model = mAdapter.getItem(position)
            // The listener runs before dismiss() starts the exit animation.
            listener?.onTemplateClick(model!!)
            dismiss()
        }
    }

    /**
     * On failure nothing changes. On success with null or empty data, the old rows stay and
     * selectedTempId is updated, but no redraw is triggered.
     */
    fun loadData(isSuccess: Boolean, data: List<TransPriceTemplateResultBody>?, templateId: String) {
        if (isSuccess) {
            selectedTempId = templateId
            if (data?.isNotEmpty() == true) {
                mAdapter.replaceData(data)
            }
        }
    }

    /**
     * Same as the base layout, except for a bottom offset and a width of 95% instead of 100%.
     */
    override fun afterCreateDialog() {
        val window = window ?: return
        window.decorView.setPadding(0, 0, 0, 0)
        val layoutParams = window.attributes
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        // With BOTTOM gravity, y is the window's distance from the bottom edge, so the dialog
        // floats 24 pixels above it.
        layoutParams.y = 24
        // 95% of the smaller of the two screen sizes, e.g. 1080 and 1920 give 1026.
        layoutParams.width = (Math.min(QMUIDisplayHelper.getScreenWidth(context), QMUIDisplayHelper.getScreenHeight(context)) * 0.95).toInt()
        window.attributes = layoutParams
        setCanceledOnTouchOutside(true)
    }


    /**
     * Implemented by callers to receive the tapped template.
     */
    interface OnTemplateClickLstener {
        fun onTemplateClick(result: TransPriceTemplateResultBody)
    }
}
