/*
 * Shows a bottom dialog with a title and a list of strings from which the user picks one. Each tap
 * marks only the tapped row as checked and redraws the list. After a short delay it closes the
 * dialog and reports the tapped position to the listener. The list items are rebuilt from data in
 * each onCreate, so no row starts checked.
 */
package com.prinonix.merchant.view

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R

class SingleSelectBottomDialog(val title: String, val data: List<String>, context: Context) :
        AbsBottomDialog(context) {

    interface OnSelectListener {
        fun onSelect(position: Int)
    }

    /**
     * Optional; when it is null, the dialog still closes but no one is told the choice.
     */
    var listener: OnSelectListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = View.inflate(baseContext, R.layout.dialog_single_select, null)
        setContentView(view)
        setCustomView(view)

        applyWindowLayout()
        view.findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }
        view.findViewById<TextView>(R.id.title).text = title

        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(baseContext)
        recycler.adapter = mAdapter
        recycler.addItemDecoration(DividerItemDecoration(baseContext, DividerItemDecoration.VERTICAL))
        mAdapter.setNewData(data.map {
            CheckItem(it)
        })
        // Sets checked on every row so that only the tapped one stays checked, then redraws all
        // rows so their colors update.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            for (index in 0 until adapter.data.size) {
                (adapter.data[index] as CheckItem).checked = (index == position)
            }
            adapter.notifyDataSetChanged()
            returnData(position)
        }
    }

    private fun returnData(pos: Int) {
        // The 300 ms delay keeps the recolored row on screen before closing. The listener runs
        // after dismiss and gets the row's index into data.
        Handler().postDelayed({
            dismiss()
            listener?.onSelect(pos)
        }, 300)
    }


    /**
     * Created on first access in onCreate. Checked rows get the highlight color and all others the
     * plain one.
     */
    val mAdapter by lazy {
        object : BaseQuickAdapter<CheckItem, BaseViewHolder>(R.layout.item_single_select_buttom_dialog) {
            override fun convert(helper: BaseViewHolder?, item: CheckItem?) {
                helper?.apply {
                    setText(R.id.text, item?.label)
                    setTextColor(R.id.text, if (item!!.checked) {
                        Color.parseColor("#29A3FF")
                    } else {
                        Color.parseColor("#222222")
                    })
                }
            }
        }
    }

    inner class CheckItem(val label: String, var checked: Boolean = false)
}
