/*
 * Click handler that closes the month picker by clearing its shared visibility flag.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.runtime.MutableState

internal class CloseMonthPickerAction(val showMonthPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showMonthPicker.value = false
    }

}
