package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/**
 * 图片点击回调
 */
private fun onImageClick(
    imageUrl: String,
    selectedImageUrlState: MutableState<String>,
    showImageDialogState: MutableState<Boolean>
): () -> Unit {
    // These delegates write through to the caller's states, so the returned lambda updates shared
    // UI state.
    var selectedImageUrl by selectedImageUrlState
    var showImageDialog by showImageDialogState
    return {
        selectedImageUrl = imageUrl
        showImageDialog = true
    }
}
