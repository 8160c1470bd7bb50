/*
 * Records a load failure in the shared list state and shows the message as an error toast.
 */
package com.velnoro.wysh.ui.screens.question

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velnoro.wysh.data.model.QuestionListUiState
import com.velnoro.wysh.utils.ToastUtils

class ShowLoadError(
    private val context: Context,
    private val questionListState: MutableState<QuestionListUiState>
) : (String) -> Unit {
    override fun invoke(error: String) {
        // Clears both loading flags so the scroll check can request again. Questions and paging
        // fields keep their values.
        questionListState.value = questionListState.value.copy(
            isLoading = false,
            isLoadingMore = false,
            error = error
        )
        ToastUtils.showErrorToast(context, error)
    }
}
