/*
 * Turns the pickerview WheelTime into a week picker whose third wheel lists week ranges instead of
 * single days. It reaches the superclass's private wheels and settings through reflection.
 * setPicker lets the superclass build its wheels, and in solar mode setMySolar then rebuilds the
 * year, month and week adapters and attaches listeners. Those listeners rebuild the week list
 * through setMyReDay whenever the year or month changes. getTime reads the chosen wheel positions
 * back and formats them as a date range.
 */
package com.prinonix.merchant.view.weektimepicker

import android.view.View
import com.bigkoo.pickerview.adapter.NumericWheelAdapter
import com.bigkoo.pickerview.listener.ISelectTimeCallback
import com.bigkoo.pickerview.view.WheelTime
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import java.lang.reflect.Field
import java.text.SimpleDateFormat
import java.util.Calendar

class WeekWheelTime(view: View, type: BooleanArray, gravity: Int, textSize: Int) : WheelTime(view, type, gravity, textSize){
    // 通过反射访问 WheelTime 的私有字段
    private var currentYear : Field = this.javaClass.superclass.getDeclaredField("currentYear")
    /**
     * Each lookup runs against the direct superclass, so the runtime class must extend WheelTime
     * directly. A field name missing from the library makes construction throw
     * NoSuchFieldException.
     */
    private var wvYear:Field = this.javaClass.superclass.getDeclaredField("wv_year")
    private var wvMonth:Field = this.javaClass.superclass.getDeclaredField("wv_month")
    private var wvDay:Field = this.javaClass.superclass.getDeclaredField("wv_day")
    private var wvHours:Field = this.javaClass.superclass.getDeclaredField("wv_hours")
    private var wvMinutes:Field = this.javaClass.superclass.getDeclaredField("wv_minutes")
    private var wvSeconds:Field = this.javaClass.superclass.getDeclaredField("wv_seconds")
    private var gravity:Field = this.javaClass.superclass.getDeclaredField("gravity")
    private var startMonth:Field = this.javaClass.superclass.getDeclaredField("startMonth")
    private var endMonth:Field = this.javaClass.superclass.getDeclaredField("endMonth")
    private var mSelectChangeCallback:Field = this.javaClass.superclass.getDeclaredField("mSelectChangeCallback")
    private var type:Field = this.javaClass.superclass.getDeclaredField("type")

    /**
     * These initializers run after the WheelTime constructor, so the fields are only usable once
     * construction has finished.
     */
    init {
        currentYear.isAccessible = true
        wvYear.isAccessible = true
        wvMonth.isAccessible = true
        wvDay.isAccessible = true
        wvHours.isAccessible = true
        wvMinutes.isAccessible = true
        wvSeconds.isAccessible = true
        this.gravity.isAccessible = true
        startMonth.isAccessible = true
        endMonth.isAccessible = true
        mSelectChangeCallback.isAccessible = true
        this.type.isAccessible = true
    }

    /**
     * Returns the selected week as "year.month.startDay-endDate", e.g. "2024.07.01-2024.07.07", or
     * "2024.07.29-2024.08.04" across a month end.
     */
    override fun getTime(): String {

        // Every value is read through reflection on each call, so it reflects the wheels' state at
        // the time getTime is called.
        val wvYearWheelTime : WheelView = wvYear.get(this) as WheelView
        val wvMonthWheelTime : WheelView = wvMonth.get(this) as WheelView
        val wvDayWheelTime : WheelView = wvDay.get(this) as WheelView
        val intCurrentYear :Int = currentYear.get(this) as Int
        val intStartMonth :Int = startMonth.get(this) as Int

        val sb = StringBuilder()
        // In the start year the month wheel begins at startMonth, so its index is offset by
        // startMonth; in other years it begins at 1.
        if (intCurrentYear === startYear) {
            val year = wvYearWheelTime.currentItem + startYear
            val month = wvMonthWheelTime.currentItem + intStartMonth
            //日期这里要做处理 7.1-7.7
            val days: String = wvDayWheelTime.adapter.getItem(wvDayWheelTime.currentItem).toString()
            //日期范围
            val startDay: String = days.substring(0, 2) //获取字符串开始位置
            // This relies on the week item text being at least five characters, with the start day
            // at 0..1 and the end day at 3..4, e.g. "29-04".
            val endDay = days.substring(3, 5) //获取字符串结束位置
            var datetimes: String
            // An end day of 6 or less is taken to mean the week spills into the next month. The
            // real end date is then computed from the start day rather than reusing the month.
            if (Integer.parseInt(endDay) <= 6) {
                val calendar = Calendar.getInstance()
                // Calendar months are 0-based, hence month - 1. For example, year 2024, month 7
                // and start day 29 give 29 July.
                calendar[year, month - 1] = Integer.parseInt(startDay)
                //将日期往后推七天
                calendar.add(Calendar.DAY_OF_MONTH, 6)
                val sdf = SimpleDateFormat("yyyy.MM.dd")
                datetimes = sdf.format(calendar.time)
                sb.append(
                    year.toString() + "." + String.format("%02d", month) + "." + startDay + "-" + datetimes
                )
            } else {
                // Here the whole week lies in one month, so the end date reuses the same year and
                // month with endDay.
                sb.append(
                    year.toString() + "." + String.format("%02d", month) + "." + startDay + "-" + year + "." + String.format("%02d", month) + "." + endDay
                )
            }

        } else {
            val year = wvYearWheelTime.currentItem + startYear
            // Outside the start year the month wheel runs from 1, so index 0 is January.
            val month = wvMonthWheelTime.currentItem + 1
            val days: String = wvDayWheelTime.adapter.getItem(wvDayWheelTime.currentItem).toString()
            //日期范围
            val startDay: String = days.substring(0, 2) //获取字符串开始位置
            val endDay = days.substring(3, 5) //获取字符串结束位置
            var datetimes: String
            if (Integer.parseInt(endDay) <= 6) {
                val calendar = Calendar.getInstance()
                calendar[year, month - 1] = Integer.parseInt(startDay)
                //将日期往后推七天
                calendar.add(Calendar.DAY_OF_MONTH, 6)
                val sdf = SimpleDateFormat("yyyy.MM.dd")
                datetimes = sdf.format(calendar.time)
                sb.append(
                    year.toString() + "." + String.format("%02d", month) + "." + startDay + "-" + datetimes
                )
            } else {
                sb.append(
                    year.toString() + "." + String.format("%02d", month) + "." + startDay + "-" + year + "." + String.format("%02d", month) + "." + endDay
                )
            }
        }
        return sb.toString()
    }

    override fun setPicker(year: Int, month: Int, day: Int, h: Int, m: Int, s: Int) {
        if (isLunarMode) {
            super.setPicker(year, month, day, h, m, s)
        } else {
            // The superclass builds its own wheels first, and setMySolar then replaces their
            // adapters and listeners. Reversing the two calls would let super overwrite the week
            // setup.
            super.setPicker(year, month, day, h, m, s)
            setMySolar(year, month, day, h, m, s)
        }
    }

    /**
     * 设置阳历选择时间
     */
    private fun setMySolar(year: Int, month: Int, day: Int, h: Int, m: Int, s: Int) {
        // The month argument here is 0-based, as with Calendar, while the month wheels display
        // 1-based numbers.
        val wvHoursWheelTime : WheelView = wvHours.get(this) as WheelView
        val wvMinutesWheelTime : WheelView = wvMinutes.get(this) as WheelView
        val wvSecondsWheelTime : WheelView = wvSeconds.get(this) as WheelView
        val intGravity : Int = gravity.get(this) as Int
        val intStartMonth :Int = startMonth.get(this) as Int
        val intEndMonth :Int = endMonth.get(this) as Int
        val selectChangeCallback : ISelectTimeCallback? = mSelectChangeCallback.get(this) as ISelectTimeCallback?
        val types : BooleanArray = type.get(this) as BooleanArray
        // These are private WheelTime methods, fetched by name with getDeclaredMethod and invoked
        // reflectively later in this method.
        val setChangedListener = this.javaClass.superclass.getDeclaredMethod("setChangedListener", WheelView::class.java)
        setChangedListener.isAccessible = true
        val setContentTextSize =this.javaClass.superclass.getDeclaredMethod("setContentTextSize")
        setContentTextSize.isAccessible = true

        currentYear.set(this,year)
        val wvYearWheel = wvYear.get(this) as WheelView
        //年
        wvYearWheel.adapter = NumericWheelAdapter(startYear, endYear)// 设置"年"的显示数据
        // The year wheel holds startYear..endYear, so a year outside that range yields an index
        // outside the adapter.
        wvYearWheel.currentItem = year - startYear// 初始化时显示的数据
        wvYearWheel.setGravity(intGravity)
        val wvMonthWheel = wvMonth.get(this) as WheelView
        // 月
        if (startYear === endYear) {
            // 起始日期在同一年
            wvMonthWheel.adapter = NumericWheelAdapter(intStartMonth,
                intEndMonth)
            // This converts the 0-based month to an index on a wheel starting at startMonth. For
            // example, month 6 (July) with startMonth 3 gives index 4, which is item 3 + 4 = 7.
            wvMonthWheel.currentItem = month + 1 - intStartMonth
        } else if (year === startYear) {
            // 起始日期不在同一年，实际显示日期在起始年
            // 月
            wvMonthWheel.adapter = NumericWheelAdapter(intStartMonth, 12)
            wvMonthWheel.currentItem = month + 1 - intStartMonth
        } else if (year === endYear) {
            // 起始日期不在同一年，实际显示日期在结束年
            // 月
            wvMonthWheel.adapter = NumericWheelAdapter(1, intEndMonth)
            // A wheel starting at 1 has index equal to the 0-based month, e.g. month 6 is index 6,
            // which is item 7.
            wvMonthWheel.currentItem = month
        } else {
            // 起始日期不在同一年，实际显示日期在其他年
            // 月
            wvMonthWheel.adapter = NumericWheelAdapter(1, 12)
            wvMonthWheel.currentItem = month
        }
        wvMonthWheel.setGravity(intGravity)
        // 日
        val wvDayTemp = wvDay.get(this) as WheelView

        // 根据下标插入当前日期 得到一个日期所在月的全部日期
        val calendar = Calendar.getInstance()
        //月份这里比较特殊  月份0-11    0代表一月  11代表12月
        calendar[year, month] = 1
        //初始化adapter
        wvDayTemp.adapter = WeekPickerData(calendar.time)
        //1850/8/18 - 1850/8/24
        val weekWheelAdapter = wvDayTemp.adapter as WeekPickerData
        //设置当前选中到某个时间范围处
        val index = weekWheelAdapter.findWeekIndex(day)
        wvDayTemp.currentItem = index
        wvDayTemp.setGravity(intGravity)
        // 添加"年"监听
        val wvYearWheelListener = object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // currentYear is written back to the superclass field so that getTime and the
                // month listener see the new year.
                var currentYearTemp: Int = index + startYear
                currentYear.set(this@WeekWheelTime,currentYearTemp)
                var currentMonthItem: Int = wvMonthWheel.currentItem //记录上一个的位置
                if (startYear === endYear) {//同一年
                    wvMonthWheel.adapter = NumericWheelAdapter(intStartMonth,intEndMonth)
                    // The previous month index is clamped when the new range is shorter, so the
                    // selection stays inside the adapter.
                    if (currentMonthItem > wvMonthWheel.adapter.itemsCount - 1
                    ) {
                        currentMonthItem = wvMonthWheel.adapter.itemsCount - 1
                        wvMonthWheel.currentItem = currentMonthItem
                    }
                    //刷新日
                    setMyReDay(currentYearTemp, wvMonthWheel.currentItem + intStartMonth - 1)
                } else if (currentYearTemp === startYear) {
                    wvMonthWheel.adapter = NumericWheelAdapter(intStartMonth, 12)
                    if (currentMonthItem > wvMonthWheel.adapter.itemsCount - 1
                    ) {
                        currentMonthItem = wvMonthWheel.adapter.itemsCount - 1
                        wvMonthWheel.currentItem = currentMonthItem
                    }
                    setMyReDay(currentYearTemp, wvMonthWheel.currentItem + intStartMonth - 1)
                } else if (currentYearTemp === endYear) {
                    // In the end year the month wheel runs from 1 to endMonth, as in initial setup.
                    wvMonthWheel.adapter = NumericWheelAdapter(1, intEndMonth)
                    if (currentMonthItem > wvMonthWheel.adapter.itemsCount - 1
                    ) {
                        currentMonthItem = wvMonthWheel.adapter.itemsCount - 1
                        wvMonthWheel.currentItem = currentMonthItem
                    }
                    // In the end year the wheel starts at 1, so its index is already the 0-based
                    // month.
                    setMyReDay(currentYearTemp, wvMonthWheel.currentItem)
                } else {
                    // No clamp is needed because a 1..12 wheel holds every possible month index.
                    wvMonthWheel.adapter = NumericWheelAdapter(1, 12)
                    setMyReDay(currentYearTemp, wvMonthWheel.currentItem)
                }
                // The callback is nullable and is only notified after the week list has been
                // rebuilt.
                selectChangeCallback?.onTimeSelectChanged()
            }
        }

        wvYearWheel.setOnItemSelectedListener(wvYearWheelListener)


        // 添加"月"监听
        val wvMonthWheelListener = object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                //月份响应 刷新日
                // In the start year the wheel begins at startMonth, so its index is offset from the
                // 0-based month.
                var monthNum: Int = if (currentYear.get(this@WeekWheelTime) == startYear) index + intStartMonth - 1 else index
                //刷新日
                setMyReDay(wvYearWheel.currentItem + startYear, monthNum)
                selectChangeCallback?.onTimeSelectChanged()
            }
        }

        wvMonthWheel.setOnItemSelectedListener(wvMonthWheelListener)

        // The day wheel's listener is delegated to the superclass's private setChangedListener.
        setChangedListener.invoke(this,wvDayTemp)

        // This check runs only after the wheels have already been reconfigured, so a bad type
        // array still leaves the changed adapters and listeners in place.
        if (types.size != 6) {
            throw IllegalArgumentException("type[] length is not 6")
        }
        wvYearWheel.setVisibility(if (types[0]) View.VISIBLE else View.GONE)
        wvMonthWheel.setVisibility(if (types[1]) View.VISIBLE else View.GONE)
        wvDayTemp.setVisibility(if (types[2]) View.VISIBLE else View.GONE)
        //时、分、秒在这里需要隐藏
        wvHoursWheelTime.setVisibility(View.GONE)
        wvMinutesWheelTime.setVisibility(View.GONE)
        wvSecondsWheelTime.setVisibility(View.GONE)
        // This is called last, after every adapter has been replaced.
        setContentTextSize.invoke(this)
    }

    /**
     * The month argument is 0-based and the selection resets to the first week. Any change of year
     * or month therefore loses the previously chosen week.
     */
    private fun setMyReDay(year: Int, month: Int) {
        val wvDayTemp = wvDay.get(this) as WheelView
        val calendar = Calendar.getInstance()
        calendar[year, month] = 1
        wvDayTemp.adapter = WeekPickerData(calendar.time)
        wvDayTemp.currentItem = 0
    }
}
