/*
 * Closes the video dialog and also clears the selected video URL, so no previous selection
 * lingers.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.runtime.MutableState

class HideVideoDialogAction(
    private val showVideoDialog: MutableState<Boolean>,
    private val selectedVideoUrl: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        showVideoDialog.value = false
        selectedVideoUrl.value = ""
    }
}
