package com.velnoro.wysh.ui.screens.poverty

class HideVideoDialogAction(
    private val showVideoDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val selectedVideoUrl: androidx.compose.runtime.MutableState<String>
) : () -> Unit {
    override fun invoke() {
        showVideoDialog.value = false
        selectedVideoUrl.value = ""
    }
}
