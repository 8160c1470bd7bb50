/*
 * Builds the rows of the question list from shared UI state: one row per question, then at most
 * one footer row. Tapping play stores the video URL and sets the dialog flag, which
 * VideoPlayerContent reads to show the player.
 */
package com.velnoro.wysh.ui.screens.question

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.velnoro.wysh.data.model.QuestionListUiState

class QuestionListContent(
    private val questionListState: MutableState<QuestionListUiState>,
    private val currentVideoUrl: MutableState<String>,
    private val showVideoDialog: MutableState<Boolean>
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(
            items = questionListState.value.questions,
            contentType = { null }
        ) { question ->
            QuestionItem(
                question = question,
                onPlayClick = { videoUrl ->
                    currentVideoUrl.value = videoUrl
                    showVideoDialog.value = true
                }
            )
        }

        // The loading-more footer takes precedence. The end-of-data footer appears only when
        // loading has stopped, no pages remain and at least one question exists, so an empty list
        // shows neither footer.
        if (questionListState.value.isLoadingMore) {
            lazyColumn.item {
                LoadingMore()
            }
        } else if (!questionListState.value.hasMoreData && questionListState.value.questions.isNotEmpty()) {
            lazyColumn.item {
                NoMoreData()
            }
        }
    }
}
