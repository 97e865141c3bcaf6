/*
 * Keeps the gap between device and server clocks and formats times for display.
 * setServerTimeOffset records how many seconds the device clock is ahead of a server timestamp.
 * getServerTime subtracts that gap from the device's current seconds; until a positive server time
 * is set the offset is 0, so it returns plain device time. The formatters turn second or
 * millisecond values and Calendars into display strings.
 */
package com.evrario.kfc.knight.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils2 {

    // Java callers and some Kotlin callers reach the object as TimeUtils2.instance.
    @JvmField
    val instance = this

    private var serverTimeOffset = 0L

    fun getServerTimeOffset() = serverTimeOffset

    fun setServerTimeOffset(serverTime: Long) {
        if (serverTime > 0) {
            // Offset = device seconds − server seconds, e.g. device 1000 and server 990 give 10.
            // Zero or negative input keeps the previous offset.
            this.serverTimeOffset = System.currentTimeMillis() / 1000 - serverTime
        }
    }

    fun formatRemainingTime(now: Long, deadline: Long): String {
        var gapSeconds: Long = deadline - now
        var prefix = "剩余 "
        if (gapSeconds < 0) {
            prefix = "迟到 "
            gapSeconds = -gapSeconds
        }
        // Rounds up to whole minutes: 61 s gives 2, 1 s gives 1. Only a gap of exactly 0 s returns
        // the bare prefix; a deadline 70 s in the past reads late by 2 minutes.
        val gapMinutes = (gapSeconds + 59) / 60     //向上取整
        return if (gapMinutes.toInt() == 0) prefix else "$prefix$gapMinutes 分钟"
    }

    fun formatHourMinute(time: Long): String {
        if (time == 0L) {
            return ""
        }
        // Values below 5,000,000,000 are treated as seconds and scaled to milliseconds; larger
        // values are taken as milliseconds already.
        val time2 = if (time < 5_000_000_000) time * 1_000 else time
        val format = SimpleDateFormat("HH:mm")
        return format.format(Date(time2))
    }

    /**
     * 格式化日期
     */
    fun formatCalendar(dataFormat: String, calendar: Calendar): String {
        // The zone is fixed at GMT+08:00 whatever the device's zone is.
        val dateFormat = SimpleDateFormat(dataFormat, Locale.SIMPLIFIED_CHINESE).apply {
            timeZone = TimeZone.getTimeZone("GMT+08:00")
        }
        return dateFormat.format(calendar.time)
    }


    /**
     * 获取当月第一天
     */
    fun getFirstDayOfMonth(calendar: Calendar): String {
        // Mutates the caller's calendar, which is left on the first day.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH))
        return formatCalendar("yyyyMMdd", calendar)
    }

    /**
     * 获取当月最后一天
     */
    fun getLastDayOfMonth(calendar: Calendar): String {
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        return formatCalendar("yyyyMMdd", calendar)
    }

    fun getServerTime() = System.currentTimeMillis() / 1000 - this.serverTimeOffset

}
