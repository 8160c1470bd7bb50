package com.velnoro.wysh.utils

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velnoro.wysh.data.model.CustomerMessage
import com.velnoro.wysh.data.preferences.CheckInPreferences
import java.util.Calendar

/**
 * 签到、看广告加积分、签到日历；结果同时存入 CheckInPreferences
 */
object CheckInManager {
    private const val TAG = "CheckInManager"
    private val gson = Gson()

    /** 签到页的初始数据 */
    data class CheckInInitData(
        val todayCount: Int,
        val maxCount: Int,
        val totalScore: Int,
        val scoreAgainMoreCount: Int,
        val recentMessage: CustomerMessage?
    )

    private class ApiException(message: String) : Exception(message)

    /** 带 user_id 和 token 请求接口，返回 data 对象；失败时抛出带服务器提示的 ApiException */
    private suspend fun call(context: Context, name: String, params: Map<String, String> = emptyMap()): JsonObject {
        val result = NetworkUtils.postForm(
            "https://api.example/wysh/api/$name.php",
            params + ("user_id" to (UserManager.getUserId(context) ?: "")),
            context,
            NetworkUtils.authHeaders(context)
        )
        return when (result) {
            is NetworkResult.Success -> {
                val body = JsonParser.parseString(result.data).asJsonObject
                if (body.get("code")?.asInt != 200) throw ApiException(body.get("message")?.asString ?: "请求失败")
                body.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            }
            is NetworkResult.Error -> throw ApiException(result.message)
            is NetworkResult.Exception -> throw ApiException("网络异常，请稍后再试")
        }
    }

    private fun errorMessage(e: Exception): String {
        Log.e(TAG, "❌ ${e.message}")
        return if (e is ApiException) e.message ?: "请求失败" else "数据解析失败"
    }

    suspend fun performCheckIn(context: Context): CheckInResult = try {
        val result = gson.fromJson(call(context, "checkin"), CheckInResult.Success::class.java)
        CheckInPreferences(context).totalScore = result.newScore
        Log.i(TAG, "✅ 签到成功，今日第${result.todayCount}次")
        result
    } catch (e: Exception) {
        CheckInResult.Error(errorMessage(e))
    }

    suspend fun addScore(context: Context, type: String): AddScoreResult = try {
        val result = gson.fromJson(call(context, "add_score", mapOf("type" to type)), AddScoreResult.Success::class.java)
        CheckInPreferences(context).totalScore = result.newTotalScore
        result
    } catch (e: Exception) {
        AddScoreResult.Error(errorMessage(e))
    }

    /** 今日签到次数、每日上限、总积分、今日看广告加分次数和最新客服消息；失败返回 null */
    suspend fun getCheckInInitData(context: Context): CheckInInitData? = try {
        gson.fromJson(call(context, "checkin_init"), CheckInInitData::class.java).also {
            val prefs = CheckInPreferences(context)
            prefs.totalScore = it.totalScore
            prefs.maxCheckInPerDay = it.maxCount
        }
    } catch (e: Exception) {
        errorMessage(e)
        null
    }

    /** 从服务器重新取某月（默认本月）的签到日历并保存 */
    suspend fun forceRefreshCalendarData(
        context: Context,
        year: Int = Calendar.getInstance().get(Calendar.YEAR),
        month: Int = Calendar.getInstance().get(Calendar.MONTH) + 1
    ): CalendarResult = try {
        val data = call(context, "checkin_calendar", mapOf("year" to "$year", "month" to "$month"))
        gson.fromJson(data, CalendarResult.Success::class.java).also {
            val prefs = CheckInPreferences(context)
            prefs.saveMonthData(year, month, it.days)
            prefs.maxCheckInPerDay = it.maxCheckInPerDay
            prefs.totalScore = it.totalScore
        }
    } catch (e: Exception) {
        CalendarResult.Error(errorMessage(e))
    }
}
