package com.velnoro.wysh.utils

import com.velnoro.wysh.data.preferences.CheckInDayData

/**
 * 某月签到日历的结果，附带分享链接和分享文案
 */
sealed class CalendarResult {
    data class Success(
        val year: Int,
        val month: Int,
        val days: List<CheckInDayData>,
        val maxCheckInPerDay: Int,
        val totalScore: Int,
        val shareUrl: String,
        val shareMessage: String
    ) : CalendarResult()
    data class Error(val message: String) : CalendarResult()
}
