/*
 * Date helpers for display and week arithmetic, built on SimpleDateFormat and Calendar in the
 * device's default time zone.
 */
package com.raldaro.toolslib

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {

    fun datePattern(): String = "yyyy.MM.dd"

    /**
     * 毫秒时间戳按 pattern 格式化；null 返回 ""
     */
    fun formatTime(time: Long?, pattern: String): String =
            if (time == null) "" else SimpleDateFormat(pattern, Locale.CHINA).format(Date(time))

    /**
     * 剩余毫秒数写成 "1天2小时3分"，不足一天时省略天
     */
    fun formatDurationFull(millis: Long?): String {
        // Null or negative input counts as zero. Example: 90,061,000 ms is 1501 whole minutes,
        // which is 1 day, 1 hour and 1 minute, giving "1天1小时1分"; leftover seconds are dropped, not
        // rounded.
        val minutes = Math.max(millis ?: 0L, 0L) / 60000
        val days = minutes / (24 * 60)
        val text = "${minutes / 60 % 24}小时${minutes % 60}分"
        return if (days > 0) "${days}天$text" else text
    }

    /**
     * 剩余毫秒数写成 "HH:mm:ss"，小时不按天折算
     */
    fun formatDurationCompact(millis: Long?): String {
        // Hours are not capped at 24: 90,061,000 ms is 90061 s, shown as "25:01:01".
        val seconds = Math.max(millis ?: 0L, 0L) / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    /**
     * date 当天或之后的第一个周一（时分秒清零）
     */
    fun getFirstMondayCalendar(date: Date): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // Stepping forward one day at a time never moves back into the previous week; a Monday
        // input stays on that day at midnight, and there are at most six steps.
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        return calendar
    }

    fun addDays(date: Date, days: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Negative days go backward; month and year boundaries roll over, so Jan 31 plus 1 is Feb
        // 1.
        calendar.add(Calendar.DAY_OF_MONTH, days)
        return calendar.time
    }
}
