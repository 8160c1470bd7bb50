/*
 * Callback that writes the requested expanded value straight into yearExpanded, both when opening
 * and when closing.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.runtime.MutableState

internal class SetYearExpandedAction(val yearExpanded: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        yearExpanded.value = expanded
    }

}
