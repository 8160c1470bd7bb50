/*
 * Confirm button for the month picker dialog. Its handler caps a pick in the current year at the
 * previous month (5 becomes 2 when the current month is 3), stores the result as a year-month
 * string in monthly, and hides the picker.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ConfirmMonthButton(
    val currentYear: Int,
    val currentMonth: Int,
    val tempYear: MutableState<Int>,
    val tempMonth: MutableState<Int>,
    val monthly: MutableState<String>,
    val showMonthPicker: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = remember {
                ConfirmMonthSelection(
                    currentYear = currentYear,
                    currentMonth = currentMonth,
                    tempYear = tempYear,
                    tempMonth = tempMonth,
                    monthly = monthly,
                    showMonthPicker = showMonthPicker
                )
            }
        ) { Text("确定") }
    }

}
