/*
 * Dismiss handler for the month picker that only sets its visibility flag to false.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.runtime.MutableState

internal class DismissMonthPickerAction(val showMonthPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showMonthPicker.value = false
    }

}
