/*
 * Wheel adapter whose items are week labels of the form "dd-dd", built once from startDate. Items
 * are read by index or matched back from a day of the month. The init block fills the list, and
 * the adapter methods and findWeekIndex only read it.
 */
package com.prinonix.merchant.view.weektimepicker

import com.raldaro.toolslib.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class WeekPickerData(val startDate: Date) : com.contrarywind.adapter.WheelAdapter<String> {
    private var weekLabels: MutableList<String> = ArrayList()

    override fun getItemsCount(): Int {
        return weekLabels.size
    }

    /**
     * Unknown labels map to the last index, which is -1 when the list is empty.
     */
    override fun indexOf(string: String?): Int {
        val idx = weekLabels.indexOf(string)
        return if (idx < 0 || idx > weekLabels.size - 1) {
            weekLabels.size - 1
        } else idx
    }

    override fun getItem(index: Int): String {
        return weekLabels[index]
    }

    /**
     * Returns the first label whose range holds dayOfMonth. A label whose end is not above its
     * start, such as "29-04", matches any day from 29 up. With "05-11" and "12-18", day 12 fails
     * the first label and returns 1. Unparseable labels are skipped, and no match gives 0.
     */
    fun findWeekIndex(dayOfMonth: Int): Int {
        for (i in 0 until weekLabels.size) {
            try {
                val ss = weekLabels[i].split("-")
                if (dayOfMonth >= ss[0].toInt()) {
                    if (ss[0].toInt() < ss[1].toInt()) {
                        if (dayOfMonth > ss[1].toInt()) {
                            continue
                        }
                    }
                    return i
                }
            } catch (e: Exception) {
                continue
            }
        }
        return 0
    }

    init {
        val firstMonth = DateUtils.getFirstMondayCalendar(startDate)[Calendar.MONTH]
        val calendar = DateUtils.getFirstMondayCalendar(startDate)
        val dateFormat = SimpleDateFormat("dd")
        // Stops once the month changes, so a Monday on the last day still gets its label.
        while (calendar[Calendar.MONTH] == firstMonth) {
            val startDate = calendar.time
            val enddate = DateUtils.addDays(calendar.time, 6)
            val weekLabel = dateFormat.format(startDate).toString() + "-" + dateFormat.format(enddate)
            weekLabels.add(weekLabel)
            calendar.add(Calendar.DAY_OF_MONTH, 7)
        }
    }
}
