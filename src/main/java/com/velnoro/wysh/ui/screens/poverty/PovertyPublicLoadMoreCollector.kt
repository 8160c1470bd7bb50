/*
 * Takes pairs of last visible index and total count from a flow and turns them into page requests
 * on the view model, rereading the shared UI state on each emission.
 */
package com.velnoro.wysh.ui.screens.poverty

import android.content.Context
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

// Requests the next page once the last item of a non-empty list becomes visible.
private class PovertyPublicLoadMoreCollector(
    private val viewModel: PovertyPublicViewModel,
    private val context: Context,
    private val uiState: State<PovertyPublicUiState>
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (last, total) = value
        val shouldLoad = total > 0 && last >= (total - 1) &&
            uiState.value.items.isNotEmpty()
        // Emissions are skipped when hasMore is not true, including when pagination is missing, or
        // while a load is already running.
        if (!shouldLoad || uiState.value.pagination?.hasMore != true ||
            uiState.value.isLoading
        ) {
            return
        }
        // Asks for the page after the current one in the same month; for example, current page 3
        // requests page 4.
        viewModel.loadMore(context, uiState.value.month, (uiState.value.pagination?.currentPage ?: 1) + 1)
    }
}
