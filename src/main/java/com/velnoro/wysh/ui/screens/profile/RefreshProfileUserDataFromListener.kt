/*
 * Listener-side entry point whose body matches refreshProfileUserData: it forwards the same
 * thirteen state holders unchanged to refreshUserData. Any behaviour that should differ for
 * listener-triggered refreshes would have to be added here. Writes made by refreshUserData land in
 * the caller's MutableState objects.
 */
package com.velnoro.wysh.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import com.velnoro.wysh.data.preferences.CheckInDayData
import com.velnoro.wysh.data.preferences.CheckInPreferences

internal suspend fun refreshProfileUserDataFromListener(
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
    // Keep these named arguments. currentAvatarResource, maxCheckInPerDay, totalScore, currentYear
    // and currentMonth all share one type, so reordering would compile silently.
    refreshUserData(
        context = context,
        checkInPreferences = checkInPreferences,
        displayName = displayName,
        hasCustomAvatar = hasCustomAvatar,
        customAvatarBitmap = customAvatarBitmap,
        hasNetworkAvatar = hasNetworkAvatar,
        avatarUrl = avatarUrl,
        currentAvatarResource = currentAvatarResource,
        maxCheckInPerDay = maxCheckInPerDay,
        totalScore = totalScore,
        currentYear = currentYear,
        currentMonth = currentMonth,
        checkInData = checkInData
    )
}
