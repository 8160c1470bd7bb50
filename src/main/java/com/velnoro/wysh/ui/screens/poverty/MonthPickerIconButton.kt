/*
 * Calendar icon button that opens the month picker by setting the shared showMonthPicker flag to
 * true.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MonthPickerIconButton(
    val inputsEnabled: Boolean,
    val showMonthPicker: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // When inputsEnabled is false the button is disabled and the lambda never runs, so the
        // picker cannot be opened from here.
        IconButton(onClick = { showMonthPicker.value = true }, enabled = inputsEnabled) {
            Icon(Icons.Default.CalendarMonth, contentDescription = "选择月支援期")
        }
    }

}
