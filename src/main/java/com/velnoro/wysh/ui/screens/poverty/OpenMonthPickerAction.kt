/*
 * Click handler that opens the month picker by setting its visibility flag.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.runtime.MutableState

internal class OpenMonthPickerAction(val showMonthPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showMonthPicker.value = true
    }

}
