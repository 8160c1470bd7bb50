/*
 * Draws a month as a header with previous and next buttons, a Sunday-first weekday row and a fixed
 * seven-column grid. The month is 1-based, and the grid's leading blanks come from the weekday of
 * the first day. The grid's height is computed from the row count, so the non-scrolling grid shows
 * every week.
 */
package com.velnoro.wysh.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.velnoro.wysh.data.preferences.CheckInDayData
import com.velnoro.wysh.ui.design.DesignTokens
import java.util.Calendar

/**
 * Sunday comes first to match the DAY_OF_WEEK minus one offset used for the blanks.
 */
private val weekDays = listOf("日", "一", "二", "三", "四", "五", "六")

/**
 * 签到日历：年月标题和上/下月按钮，星期行，7 列网格（先空格，再每天一格）
 */
@Composable
fun CheckInCalendar(
    currentYear: Int,
    currentMonth: Int,
    checkInData: List<CheckInDayData>,
    maxCheckInPerDay: Int,
    onMonthChange: (Int, Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // 当月 1 号是星期几（星期日为 0），即第一行的空格数
    val firstDayOfWeek = Calendar.getInstance().run {
        // clear() drops the current time and other fields, so only the year, month and day set
        // below decide the weekday.
        clear()
        set(currentYear, currentMonth - 1, 1)
        get(Calendar.DAY_OF_WEEK) - 1
    }
    // Ceiling division of cells by seven: a month starting on Wednesday (3 blanks) with 31 days
    // gives (3+31+6)/7 = 5 rows.
    val rows = (firstDayOfWeek + checkInData.size + 6) / 7
    Column(modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The click handler is built by PreviousMonthAction from the month, year and callback;
            // the next button mirrors this with NextMonthAction.
            IconButton(onClick = PreviousMonthAction(currentMonth, onMonthChange, currentYear)) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "上个月")
            }
            Text(
                "${currentYear}年${currentMonth}月",
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold,
                color = DesignTokens.Color.textPrimary
            )
            IconButton(onClick = NextMonthAction(currentMonth, onMonthChange, currentYear)) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "下个月")
            }
        }
        Row(Modifier.fillMaxWidth()) {
            weekDays.forEach {
                Text(it, Modifier.weight(1f), textAlign = TextAlign.Center, color = DesignTokens.Color.textTertiary)
            }
        }
        // Each row gets 50dp, and scrolling is off because that height already fits all rows; the
        // cells come from CheckInGridContent.
        LazyVerticalGrid(
            columns = GridCells.Fixed(7),
            modifier = Modifier.fillMaxWidth().height((rows * 50).dp),
            userScrollEnabled = false,
            content = CheckInGridContent(firstDayOfWeek, checkInData, maxCheckInPerDay)
        )
    }
}
