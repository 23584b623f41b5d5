package com.prinonix.merchant.view

import android.content.Context
import com.prinonix.merchant.api.body.GoodPrepertyBody

/**
 * Bottom sheet for choosing the goods spec type (e.g. 单规格); the picked entry becomes the only
 * selected one and is passed to the listener.
 */
class SelectGoodPropertyDialog(private val context: Context, private val properties: List<GoodPropertyWrapper>) {

    interface OnPropertySelectListener {
        fun onPropertySelect(property: GoodPropertyWrapper)
    }

    var listener: OnPropertySelectListener? = null

    fun show() {
        // A null name shows as an empty row. Rows keep the order of properties, so positions
        // match.
        val dialog = SingleSelectBottomDialog("选择规格", properties.map { it.good.name ?: "" }, context)
        dialog.listener = object : SingleSelectBottomDialog.OnSelectListener {
            override fun onSelect(position: Int) {
                // Afterwards exactly the picked entry is selected.
                properties.forEachIndexed { index, p -> p.isSelected = index == position }
                listener?.onPropertySelect(properties[position])
            }
        }
        dialog.show()
    }

    class GoodPropertyWrapper(val good: GoodPrepertyBody, var isSelected: Boolean = false)
}
