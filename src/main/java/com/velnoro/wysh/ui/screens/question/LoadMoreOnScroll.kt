/*
 * Receives last-visible-index values and asks for the next page once the user scrolls near the end
 * of the loaded questions.
 */
package com.velnoro.wysh.ui.screens.question

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velnoro.wysh.data.model.QuestionListUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class LoadMoreOnScroll(
    private val questionListState: MutableState<QuestionListUiState>,
    private val coroutineScope: CoroutineScope,
    private val context: Context
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        // A null index means no item is visible, so nothing is loaded.
        val index = value ?: return
        // Loads when within the last three items: with 20 questions, index 17 or higher qualifies.
        // It skips while either loading flag is set or when no more pages are expected.
        if (index >= questionListState.value.questions.size - 3 && 
            !questionListState.value.isLoadingMore && 
            questionListState.value.hasMoreData &&
            !questionListState.value.isLoading) {
            // Requests the page after currentPage.
            loadQuestions(
                coroutineScope,
                questionListState,
                context,
                questionListState.value.currentPage + 1
            )
        }
    }
}
