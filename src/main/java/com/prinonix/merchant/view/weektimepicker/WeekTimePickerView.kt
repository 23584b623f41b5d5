/*
 * A TimePickerView that swaps its private wheelTime for a WeekWheelTime and reports the wheel's
 * time string through two week listeners. The superclass's private wheelTime field and its
 * setRange and setRangDate methods are reached by reflection. These handles are property
 * initializers declared above init, so Kotlin sets them up before the init block uses them. The
 * init block then installs the new wheel, applies the year and date ranges, sets the starting date
 * and copies the remaining styling from mPickerOptions. The selection-change callback feeds
 * weekListener, while returnData feeds weekChangeListener.
 */
package com.prinonix.merchant.view.weektimepicker

import android.widget.LinearLayout
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.ISelectTimeCallback
import com.bigkoo.pickerview.view.TimePickerView
import com.prinonix.merchant.R
import java.util.Calendar

class WeekTimePickerView(pickerOptions: PickerOptions) : TimePickerView(pickerOptions) {
    /**
     * Points at the superclass's wheelTime field; every read through it is cast to WeekWheelTime,
     * so those reads hold only after init has stored one there.
     */
    private var wheelTimeField =
        WeekTimePickerView::class.java.superclass.getDeclaredField("wheelTime").apply { isAccessible = true }
    private var setRangeMethod =
        WeekTimePickerView::class.java.superclass.getDeclaredMethod("setRange").apply { isAccessible = true }
    private var setRangeDateMethod =
        WeekTimePickerView::class.java.superclass.getDeclaredMethod("setRangDate").apply { isAccessible = true }

    private var weekListener: OnWeekTimeSelectListener? = null
    private var weekChangeListener: OnWeekTimeSelectChangeListener? = null
    fun getWeekListener(): OnWeekTimeSelectListener? {
        return weekListener
    }

    fun setWeekListener(weekListener: OnWeekTimeSelectListener?) {
        this.weekListener = weekListener
    }

    fun getWeekChangeListener(): OnWeekTimeSelectChangeListener? {
        return weekChangeListener
    }

    fun setWeekChangeListener(weekChangeListener: OnWeekTimeSelectChangeListener?) {
        this.weekChangeListener = weekChangeListener
    }

    /**
     * Does not call super, so only weekChangeListener hears about the result here; with no
     * listener set it does nothing.
     */
    override fun returnData() {
        if (weekChangeListener != null) {
            weekChangeListener!!.onWeekTimeChanged((wheelTimeField[this] as WeekWheelTime).getTime())
        }
    }

    init {
        val timepicker = findViewById(R.id.timepicker) as LinearLayout
        // The superclass constructor has already finished by now, so this overwrites whatever
        // wheelTime it stored with a WeekWheelTime built on the same timepicker layout and
        // options.
        wheelTimeField.set(
            this,
            WeekWheelTime(timepicker, mPickerOptions.type, mPickerOptions.textGravity, mPickerOptions.textSizeContent)
        )
        val wheelTime = wheelTimeField[this] as WeekWheelTime
        // The listener is set only after construction, so the callback is always registered and
        // reads it when a wheel changes.
        wheelTime.setSelectChangeCallback(object : ISelectTimeCallback {
            override fun onTimeSelectChanged() {
                getWeekListener()?.onWeekTimeSelect(wheelTime.getTime())
            }
        })
        wheelTime.setLunarMode(mPickerOptions.isLunarCalendar)
        // The year range is applied only when both years are set and in order; otherwise it is
        // left untouched.
        if (mPickerOptions.startYear != 0 && mPickerOptions.endYear != 0 && mPickerOptions.startYear <= mPickerOptions.endYear) {
            setRangeMethod.invoke(this)
        }
        // Every path that does not throw calls setRangDate, even with no dates set. Only an
        // inverted pair, a lone start before 1900 or a lone end after 2100 throws.
        if (mPickerOptions.startDate != null && mPickerOptions.endDate != null) {
            if (mPickerOptions.startDate.getTimeInMillis() > mPickerOptions.endDate.getTimeInMillis()) {
                throw IllegalArgumentException("startDate can't be later than endDate")
            } else {
                setRangeDateMethod.invoke(this)
            }
        } else if (mPickerOptions.startDate != null) {
            if (mPickerOptions.startDate[Calendar.YEAR] < 1900) {
                throw IllegalArgumentException("The startDate can not as early as 1900")
            } else {
                setRangeDateMethod.invoke(this)
            }
        } else if (mPickerOptions.endDate != null) {
            if (mPickerOptions.endDate[Calendar.YEAR] > 2100) {
                throw IllegalArgumentException("The endDate should not be later than 2100")
            } else {
                setRangeDateMethod.invoke(this)
            }
        } else {
            setRangeDateMethod.invoke(this)
        }
        initPickerDate()
        wheelTime.setLabels("", "", "", "", "", "")
        wheelTime.setTextXOffset(
            mPickerOptions.x_offset_year, mPickerOptions.x_offset_month,
            mPickerOptions.x_offset_day, mPickerOptions.x_offset_hours,
            mPickerOptions.x_offset_minutes, mPickerOptions.x_offset_seconds
        )
        setOutSideCancelable(mPickerOptions.cancelable)
        wheelTime.setCyclic(mPickerOptions.cyclic)
        wheelTime.setDividerColor(mPickerOptions.dividerColor)
        wheelTime.setDividerType(mPickerOptions.dividerType)
        wheelTime.setLineSpacingMultiplier(mPickerOptions.lineSpacingMultiplier)
        wheelTime.setTextColorOut(mPickerOptions.textColorOut)
        wheelTime.setTextColorCenter(mPickerOptions.textColorCenter)
        wheelTime.isCenterLabel(mPickerOptions.isCenterLabel)
    }

    /**
     * Takes the initial position from mPickerOptions.date, or from the current system time when
     * that is null; MONTH is zero-based, so March is passed as 2.
     */
    private fun initPickerDate() {
        val calendar = Calendar.getInstance()
        val year: Int
        val month: Int
        val day: Int
        val hours: Int
        val minute: Int
        val seconds: Int
        if (mPickerOptions.date == null) {
            // 如果不设置的话，默认是系统时间
            calendar.timeInMillis = System.currentTimeMillis()
            year = calendar[Calendar.YEAR]
            month = calendar[Calendar.MONTH]
            day = calendar[Calendar.DAY_OF_MONTH]
            hours = calendar[Calendar.HOUR_OF_DAY]
            minute = calendar[Calendar.MINUTE]
            seconds = calendar[Calendar.SECOND]
        } else {
            year = mPickerOptions.date[Calendar.YEAR]
            month = mPickerOptions.date[Calendar.MONTH]
            day = mPickerOptions.date[Calendar.DAY_OF_MONTH]
            hours = mPickerOptions.date[Calendar.HOUR_OF_DAY]
            minute = mPickerOptions.date[Calendar.MINUTE]
            seconds = mPickerOptions.date[Calendar.SECOND]
        }
        (wheelTimeField[this] as WeekWheelTime).setPicker(year, month, day, hours, minute, seconds)
    }

    /**
     * Returns the same string that returnData passes to weekChangeListener, read from the wheel at
     * call time.
     */
    fun getSelectedTime(): String {
        return (wheelTimeField[this] as WeekWheelTime).time
    }
}
