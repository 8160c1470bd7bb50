/*
 * Applies a loaded page of questions to the shared list state. It replaces the list for page one
 * and appends for later pages, and in both cases clears the loading flags and any error.
 */
package com.velnoro.wysh.ui.screens.question

import androidx.compose.runtime.MutableState
import com.velnoro.wysh.data.model.Question
import com.velnoro.wysh.data.model.QuestionListUiState

class UpdateQuestionsOnLoad(
    val page: Int,
    val questionListState: MutableState<QuestionListUiState>
) : (List<Question>, Int) -> Unit {
    override fun invoke(response: List<Question>, totalPages: Int) {
        // On page one, hasMoreData is set only when totalPages exceeds 1, so a single-page result
        // ends paging at once.
        questionListState.value = if (page == 1) {
            // First page, replace all items
            questionListState.value.copy(
                questions = response,
                isLoading = false,
                isLoadingMore = false,
                error = null,
                currentPage = 1,
                totalPages = totalPages,
                hasMoreData = totalPages > 1
            )
        } else {
            // Subsequent pages, append items
            val updatedList = questionListState.value.questions + response
            // hasMoreData compares the loaded page with totalPages: page 3 of 5 leaves more to
            // load, and page 5 of 5 stops further scroll loads.
            questionListState.value.copy(
                questions = updatedList,
                isLoading = false,
                isLoadingMore = false,
                error = null,
                currentPage = page,
                totalPages = totalPages,
                hasMoreData = page < totalPages
            )
        }
    }
}
