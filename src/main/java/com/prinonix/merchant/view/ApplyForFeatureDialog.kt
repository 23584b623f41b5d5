/*
 * Shows a dialog with a three-column grid of features in which one item at a time can be checked,
 * and reports the chosen id through OnSubmitListener. loadData fills the adapter and may preselect
 * an item by id. A tap on an item moves the check and updates str, the one shared selection that
 * OK submits. Cancel notifies the listener and dismisses, while OK only calls onSubmit and leaves
 * the dialog open.
 */
package com.prinonix.merchant.view

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.FeatureListResultBody
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.raldaro.widgetlib.GridSpacingItemDecoration

class ApplyForFeatureDialog(context: Context) : AbsCustomDialog(context), View.OnClickListener {
    lateinit var mRvContent: RecyclerView
    lateinit var mBtnCancel: QMUIRoundButton
    lateinit var mBtnOk: QMUIRoundButton

    var listener: OnSubmitListener? = null

    /**
     * Id of the checked feature; empty until an item is tapped or preselected, so onSubmit can
     * receive an empty string if none is checked.
     */
    var str=""

    /**
     * Built on first access by loadData or onCreate, whichever runs first, and the same instance
     * is kept after that.
     */
    val mAdapter: BaseQuickAdapter<FeatureListResultBodyWrapper, BaseViewHolder> by lazy {
        object :
            BaseQuickAdapter<FeatureListResultBodyWrapper, BaseViewHolder>(R.layout.item_grid_single_check){
            override fun convert(helper: BaseViewHolder?, item: FeatureListResultBodyWrapper) {
                helper?.let {
                    helper.setText(R.id.str, item.body.charaName)

                    // Checked and unchecked items swap the two color roles: the accent used for an
                    // unchecked item's text becomes a checked item's background.
                    helper.setTextColor(
                        R.id.str,
                        if (item.checked) Color.parseColor("#ffffff") else Color.parseColor("#29A3FF")
                    )
                    helper.setBackgroundColor(
                        R.id.str,
                        if (item.checked) Color.parseColor("#29A3FF") else Color.parseColor("#ffe9f5ff")
                    )
                }
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_cancel -> {
                listener?.onCancel()
                dismiss()
            }
            // Submits str as it stands, which may be an id kept from an earlier selection; the
            // dialog is not dismissed here.
            R.id.btn_ok -> {
                listener?.onSubmit(str)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = View.inflate(mContext, R.layout.dialog_apply_for_feature, null)
        setContentView(contentView)
        applyWindowLayout()

        mRvContent = contentView.findViewById(R.id.rv_content)
        mBtnCancel = contentView.findViewById(R.id.btn_cancel)
        mBtnOk = contentView.findViewById(R.id.btn_ok)

        mBtnOk.setOnClickListener(this)
        mBtnCancel.setOnClickListener(this)

        mRvContent.run {
            layoutManager = GridLayoutManager(mContext, 3)
            adapter=mAdapter
            addItemDecoration(GridSpacingItemDecoration(3, QMUIDisplayHelper.dpToPx(20), false))
        }


        // single choice: only the tapped item stays checked and its id is remembered
        mAdapter.setOnItemClickListener { adapter, view, position ->
            mAdapter.data.forEachIndexed { index, item ->
                item.checked=position==index

                // Every item is assigned position==index, so any earlier check is cleared and at
                // most one item is checked after a tap.
                if (position==index){
                    str=  item.body.id
                }
            }
            // Any item's checked flag may have changed, so the whole list is rebound rather than
            // one row.
            adapter.notifyDataSetChanged()
        }
    }

    fun loadData(isSuccess: Boolean, data: List<FeatureListResultBody>?, featureId: String) {
        // On failure, a null list or an empty list, the current items and str are kept unchanged.
        if (isSuccess && data != null && data.isNotEmpty()) {
            mAdapter.replaceData(data.map {
                // An item starts checked when its id equals featureId, and str takes that id, so
                // a preselected item is submitted without a tap.
                if (featureId == it.id) str = it.id
                FeatureListResultBodyWrapper(
                    it,
                    featureId == it.id
                )
            }.toList())
        }

    }


    interface OnSubmitListener {
        fun onSubmit(str: String)
        fun onCancel()
    }

    /**
     * Pairs a feature with its checked state, which convert reads and the click handler rewrites.
     */
    class FeatureListResultBodyWrapper(val body: FeatureListResultBody, var checked: Boolean = false)
}
