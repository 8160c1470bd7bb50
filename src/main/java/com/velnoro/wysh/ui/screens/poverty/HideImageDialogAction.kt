package com.velnoro.wysh.ui.screens.poverty

class HideImageDialogAction(
    private val showImageDialog: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showImageDialog.value = false
    }
}
