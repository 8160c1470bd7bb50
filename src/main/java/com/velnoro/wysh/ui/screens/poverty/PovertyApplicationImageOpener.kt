package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.runtime.MutableState

/**
 * 图片点击回调
 */
private fun onImageClick(
    imageUrl: String,
    selectedImageUrlState: MutableState<String>,
    showImageDialogState: MutableState<Boolean>
): () -> Unit {
    // The returned lambda writes the caller's states, so it updates shared UI state.
    return {
        selectedImageUrlState.value = imageUrl
        showImageDialogState.value = true
    }
}
