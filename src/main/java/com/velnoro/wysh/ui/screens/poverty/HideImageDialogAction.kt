/*
 * Closes the image dialog by setting its shared visibility flag to false.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.runtime.MutableState

class HideImageDialogAction(
    private val showImageDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showImageDialog.value = false
    }
}
