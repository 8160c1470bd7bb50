package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.runtime.MutableState

/**
 * 视频点击回调
 */
private fun onVideoClick(
    videoUrl: String,
    selectedVideoUrlState: MutableState<String>,
    showVideoDialogState: MutableState<Boolean>
): () -> Unit {
    // The returned lambda writes the caller's states, so it updates shared UI state.
    return {
        selectedVideoUrlState.value = videoUrl
        showVideoDialogState.value = true
    }
}
