/*
 * Callback that WeekTimePickerView.returnData calls with the wheel's current time string.
 */
package com.prinonix.merchant.view.weektimepicker

interface OnWeekTimeSelectChangeListener {
    fun onWeekTimeChanged(time: String)
}
