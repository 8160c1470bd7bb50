package com.velnoro.wysh.ui.screens.profile

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import com.google.gson.JsonObject
import com.velnoro.wysh.R
import com.velnoro.wysh.data.preferences.CheckInDayData
import com.velnoro.wysh.data.preferences.CheckInPreferences
import com.velnoro.wysh.utils.CalendarResult
import com.velnoro.wysh.utils.CheckInManager
import com.velnoro.wysh.utils.NetworkResult
import com.velnoro.wysh.utils.NetworkUtils
import com.velnoro.wysh.utils.UserManager

/**
 * 先用本地数据（UserManager、CheckInPreferences）填好各状态，再用服务器的用户信息和所选月份的签到日历更新。
 * 应用里没有本地自定义头像：显示网络头像，没有时显示默认头像 currentAvatarResource。
 */
internal suspend fun refreshUserData(
    context: Context,
    checkInPreferences: CheckInPreferences,
    displayName: MutableState<String?>,
    hasCustomAvatar: MutableState<Boolean>,
    customAvatarBitmap: MutableState<ImageBitmap?>,
    hasNetworkAvatar: MutableState<Boolean>,
    avatarUrl: MutableState<String?>,
    currentAvatarResource: MutableState<Int>,
    maxCheckInPerDay: MutableState<Int>,
    totalScore: MutableState<Int>,
    currentYear: MutableState<Int>,
    currentMonth: MutableState<Int>,
    checkInData: MutableState<List<CheckInDayData>>
) {
    displayName.value = UserManager.getNickname(context)
    hasCustomAvatar.value = false
    customAvatarBitmap.value = null
    currentAvatarResource.value = R.drawable.default_avatar
    maxCheckInPerDay.value = checkInPreferences.maxCheckInPerDay
    totalScore.value = checkInPreferences.totalScore
    checkInData.value = checkInPreferences.getMonthData(currentYear.value, currentMonth.value)

    val info = NetworkUtils.postForm(
        "https://api.example/wysh/api/user_info.php",
        mapOf("user_id" to (UserManager.getUserId(context) ?: "")),
        context,
        NetworkUtils.authHeaders(context)
    )
    val user = (info as? NetworkResult.Success)?.let { NetworkUtils.parseJson(it.data, JsonObject::class.java) }
        ?.takeIf { it.get("code")?.asInt == 200 }?.getAsJsonObject("data")
    if (user != null) {
        displayName.value = user.get("nickname").asString
        avatarUrl.value = user.get("avatar")?.asString
        hasNetworkAvatar.value = !avatarUrl.value.isNullOrBlank()
    } else {
        Log.w("ProfileScreen", "⚠️ 获取用户信息失败: $info")
    }

    val result = CheckInManager.forceRefreshCalendarData(context, currentYear.value, currentMonth.value)
    if (result is CalendarResult.Success && result.year == currentYear.value && result.month == currentMonth.value) {
        checkInData.value = result.days
        maxCheckInPerDay.value = result.maxCheckInPerDay
        totalScore.value = result.totalScore
    }
}
