package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.runtime.MutableState

/**
 * Only a pick in currentYear is clamped. Years other than currentYear are stored as picked.
 */
internal class ConfirmMonthSelection(
    val currentYear: Int,
    val currentMonth: Int,
    val tempYear: MutableState<Int>,
    val tempMonth: MutableState<Int>,
    val monthly: MutableState<String>,
    val showMonthPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        var selY = tempYear.value
        var selM = tempMonth.value
        // In the current year only months before the current one are allowed;
        // in January this falls back to December of the previous year.
        if (selY == currentYear) {
            val lastM = currentMonth - 1
            if (lastM >= 1) {
                if (selM > lastM) selM = lastM
            } else {
                selY = currentYear - 1
                selM = 12
            }
        }
        // Zero-padded yyyyMM. For example, year 987 and month 3 give "098703".
        monthly.value = String.format("%04d%02d", selY, selM)
        showMonthPicker.value = false
    }

}
