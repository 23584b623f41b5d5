/*
 * Shows the supported banks as a four-column grid inside the bottom-sliding dialog. The adapter is
 * built lazily on first access to mAdapter, from BankUtils' bank list. Each row's icon is found
 * through a resource name built from its icon code. onCreate inflates the layout and registers it
 * as the custom view, so the base animations move it. It then sizes the window and wires the close
 * button to the animated dismiss.
 */
package com.prinonix.merchant.view

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.BankInfo
import com.prinonix.merchant.utils.BankUtils
import com.raldaro.widgetlib.GridSpacingItemDecoration

class SupportBankListDialog(context: Context) : AbsBottomDialog(context) {
    private val adapterLazy by lazy {
        // baseContext and the BankUtils instance are both force-unwrapped here.
        val bankInfoData = BankUtils.getOrCreate(baseContext!!)!!.getBankInfoData()
        object : BaseQuickAdapter<BankInfo, BaseViewHolder>(R.layout.item_bank_support_list, bankInfoData) {
            override fun convert(helper: BaseViewHolder?, item: BankInfo?) {
                helper?.apply {
                    setText(R.id.item_banklist_tv, item?.bankName)
                    // For example, icon code 01 gives "bank_01", which getResourceImgId turns into
                    // a drawable id; the item itself is force-unwrapped.
                    val res = "bank_${item!!.bankIconCode}"
                    setImageResource(R.id.item_banklist_iv, BankUtils.getOrCreate(baseContext!!)!!.getResourceImgId(res))
                }
            }
        }
    }

    val mAdapter: BaseQuickAdapter<BankInfo, BaseViewHolder>
        get() = adapterLazy


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = View.inflate(baseContext, R.layout.dialog_bank_list, null)
        setContentView(view)
        // Must happen before show(), or animateUp finds no view to move.
        setCustomView(view)
        afterCreateDialog()
        view.findViewById<ImageButton>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        val rv = view.findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = GridLayoutManager(baseContext, 4)
            adapter = mAdapter
            addItemDecoration(GridSpacingItemDecoration(4, 40, true))
        }

    }


}
