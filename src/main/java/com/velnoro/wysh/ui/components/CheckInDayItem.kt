/*
 * Colors one calendar cell by its check-in count relative to the daily maximum and reports taps
 * with that day's data.
 */
package com.velnoro.wysh.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velnoro.wysh.data.preferences.CheckInDayData
import com.velnoro.wysh.ui.design.DesignTokens

/**
 * 日历中的一天：未签到灰底，已签到浅红底，签满当天上限红底白字；签到过的日子显示 次数/上限
 */
@Composable
fun CheckInDayItem(
    checkInDay: CheckInDayData,
    maxCheckIn: Int,
    onClick: (CheckInDayData) -> Unit,
    modifier: Modifier = Modifier
) {
    // A day counts as full only with at least one check-in, so a zero maximum with zero check-ins
    // stays grey. With a maximum of 3, a count of 3 is full and a count of 1 is only tinted.
    val full = checkInDay.checkInCount > 0 && checkInDay.checkInCount >= maxCheckIn
    val background = when {
        full -> DesignTokens.Color.brandRed
        checkInDay.checkInCount > 0 -> DesignTokens.Color.brandRed.copy(alpha = 0.2f)
        else -> DesignTokens.Color.pageBackground
    }
    val textColor = if (full) Color.White else DesignTokens.Color.textPrimary
    // Padding comes before background and clickable, so the 2dp gap between cells stays uncoloured
    // and does not take taps.
    Column(
        modifier = modifier
            .padding(2.dp)
            .background(background, RoundedCornerShape(8.dp))
            .clickable { onClick(checkInDay) },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text("${checkInDay.day}", color = textColor, fontSize = 14.sp)
        // A day with a count of 0 shows only its number, with no count line under it.
        if (checkInDay.checkInCount > 0) {
            Text("${checkInDay.checkInCount}/$maxCheckIn", color = textColor, fontSize = 10.sp)
        }
    }
}
