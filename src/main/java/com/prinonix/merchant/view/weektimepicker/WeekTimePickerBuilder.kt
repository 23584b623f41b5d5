/*
 * Builds a WeekTimePickerView instead of the default picker. It reads the options that the
 * TimePickerBuilder superclass collected from its private mPickerOptions field by reflection, so
 * options set through the builder's setters reach the new view.
 */
package com.prinonix.merchant.view.weektimepicker

import android.content.Context
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView

class WeekTimePickerBuilder(context: Context?, timeSelectListener: OnTimeSelectListener?) :
    TimePickerBuilder(context, timeSelectListener) {
    override fun build(): TimePickerView {
        val field = WeekTimePickerBuilder::class.java.superclass.getDeclaredField("mPickerOptions")
        field.isAccessible = true
        val options = field[this] as PickerOptions
        return WeekTimePickerView(options)
    }
}
