/*
 * Fills a lazy grid with one calendar month. It first adds a run of blank 50dp spacers, then one
 * 50dp check-in cell for each entry in checkInData. Each cell gets a do-nothing click handler.
 */
package com.velnoro.wysh.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.velnoro.wysh.data.preferences.CheckInDayData

internal class CheckInGridContent(
    private val firstDayOfWeek: Int,
    private val checkInData: List<CheckInDayData>,
    private val maxCheckInPerDay: Int
) : Function1<LazyGridScope, Unit> {
    override fun invoke(lazyGridScope: LazyGridScope) {
        // There are firstDayOfWeek spacers, so a value of 3 leaves three blank cells before the
        // first day. A value of 0 adds none.
        lazyGridScope.items(
            count = firstDayOfWeek, // Empty cells for alignment
            key = null,
            span = null,
            itemContent = {
                Spacer(modifier = Modifier.size(50.dp))
            }
        )
        // Day cells follow the spacers in list order. Each cell receives the same
        // maxCheckInPerDay.
        lazyGridScope.items(
            count = checkInData.size,
            key = null,
            span = null,
            contentType = { null },
            itemContent = { index ->
                CheckInDayItem(
                    checkInDay = checkInData[index],
                    maxCheckIn = maxCheckInPerDay,
                    onClick = EmptyCheckInDayAction,
                    modifier = Modifier.size(50.dp)
                )
            }
        )
    }
}
