package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/**
 * 视频点击回调
 */
private fun onVideoClick(
    videoUrl: String,
    selectedVideoUrlState: MutableState<String>,
    showVideoDialogState: MutableState<Boolean>
): () -> Unit {
    // These delegates write through to the caller's states, so the returned lambda updates shared
    // UI state.
    var selectedVideoUrl by selectedVideoUrlState
    var showVideoDialog by showVideoDialogState
    return {
        selectedVideoUrl = videoUrl
        showVideoDialog = true
    }
}
