/*
 * Reports the month before the current one to onMonthChange as (year, month). Month 1 wraps to
 * month 12 of the previous year.
 */
package com.velnoro.wysh.ui.components

internal class PreviousMonthAction(
    private val currentMonth: Int,
    private val onMonthChange: (Int, Int) -> Unit,
    private val currentYear: Int
) : Function0<Unit> {
    override fun invoke() {
        if (currentMonth == 1) {
            onMonthChange(currentYear - 1, 12)
        } else {
            onMonthChange(currentYear, currentMonth - 1)
        }
    }
}
