/*
 * Shows the video player dialog for the URL held in shared state.
 */
package com.velnoro.wysh.ui.screens.question

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velnoro.wysh.ui.components.VideoPlayerDialog

class VideoPlayerContent(
    private val currentVideoUrl: MutableState<String>,
    private val showVideoDialog: MutableState<Boolean>
) : @Composable () -> Unit {
    
    @Composable
    override fun invoke() {
        // Dismissing hides the dialog and resets the URL to empty. This is the same state that
        // QuestionListContent fills in before opening the dialog.
        VideoPlayerDialog(
            videoUrl = currentVideoUrl.value,
            onDismiss = {
                showVideoDialog.value = false
                currentVideoUrl.value = ""
            }
        )
    }
}
