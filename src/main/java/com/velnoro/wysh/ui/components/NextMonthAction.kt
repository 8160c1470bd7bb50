/*
 * Reports the month after the current one to onMonthChange as (year, month). Month 12 wraps to
 * month 1 of the next year.
 */
package com.velnoro.wysh.ui.components

internal class NextMonthAction(
    private val currentMonth: Int,
    private val onMonthChange: (Int, Int) -> Unit,
    private val currentYear: Int
) : Function0<Unit> {
    override fun invoke() {
        if (currentMonth == 12) {
            onMonthChange(currentYear + 1, 1)
        } else {
            onMonthChange(currentYear, currentMonth + 1)
        }
    }
}
