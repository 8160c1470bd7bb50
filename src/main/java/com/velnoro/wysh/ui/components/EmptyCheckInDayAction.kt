/*
 * Check-in day click handler that takes the day and does nothing.
 */
package com.velnoro.wysh.ui.components

import com.velnoro.wysh.data.preferences.CheckInDayData

internal object EmptyCheckInDayAction : Function1<CheckInDayData, Unit> {
    override fun invoke(checkInDay: CheckInDayData) {
    }
}
