/*
 * Handler that opens the month picker by setting the same flag that OpenMonthPickerAction sets.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.runtime.MutableState

internal class OpenMonthPickerFromTextButtonAction(val showMonthPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showMonthPicker.value = true
    }

}
