package com.velnoro.wysh.data.preferences

/**
 * 签到日历中的一天：day 为当月第几天，checkInCount 为当天签到次数
 */
data class CheckInDayData(
    val day: Int,
    val checkInCount: Int
)
