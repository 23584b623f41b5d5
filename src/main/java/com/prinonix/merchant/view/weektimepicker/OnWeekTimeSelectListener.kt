/*
 * Callback that WeekTimePickerView invokes with the wheel's time string whenever its wheel reports
 * a selection change.
 */
package com.prinonix.merchant.view.weektimepicker

interface OnWeekTimeSelectListener {
    fun onWeekTimeSelect(time: String)
}
