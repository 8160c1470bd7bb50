/*
 * Closes the video dialog by setting the shared visibility flag to false.
 */
package com.velnoro.wysh.ui.screens.question

import androidx.compose.runtime.MutableState

class HideVideoDialogAction(private val showVideoDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showVideoDialog.value = false
    }
}
