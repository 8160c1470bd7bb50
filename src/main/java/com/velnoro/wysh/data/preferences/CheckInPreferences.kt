/*
 * Wraps one private SharedPreferences file holding two integer settings, read through property
 * getters and written on assignment, plus one JSON list of day entries per month. Reads return
 * defaults when nothing was stored, so callers can render before any save.
 */
package com.velnoro.wysh.data.preferences

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Calendar

/**
 * 本地保存的签到数据：每日签到上限、总积分和各月的签到日历，网络返回前先显示这些
 */
class CheckInPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("checkin_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    var maxCheckInPerDay: Int
        get() = prefs.getInt("max_checkin_per_day", 0)
        set(value) = prefs.edit().putInt("max_checkin_per_day", value).apply()

    var totalScore: Int
        get() = prefs.getInt("total_score", 0)
        set(value) = prefs.edit().putInt("total_score", value).apply()

    /**
     * Month is 1-based and each month has its own key, so saving month 2 replaces only that
     * month's list.
     */
    fun saveMonthData(year: Int, month: Int, days: List<CheckInDayData>) {
        prefs.edit().putString("month_${year}_$month", gson.toJson(days)).apply()
    }

    /** 没有保存过时返回当月每天 0 次 */
    fun getMonthData(year: Int, month: Int): List<CheckInDayData> =
        prefs.getString("month_${year}_$month", null)
            ?.let { gson.fromJson<List<CheckInDayData>>(it, object : TypeToken<List<CheckInDayData>>() {}.type) }
            ?: (1..Calendar.getInstance().run { clear(); set(year, month - 1, 1); getActualMaximum(Calendar.DAY_OF_MONTH) })
                .map { CheckInDayData(it, 0) }
}
