/*
 * Cancel button that hides the month picker through a remembered DismissMonthPickerAction, leaving
 * monthly and the temporary year and month untouched.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class DismissMonthButton(val showMonthPicker: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(onClick = remember { DismissMonthPickerAction(showMonthPicker) }) {
            Text("取消")
        }
    }

}
