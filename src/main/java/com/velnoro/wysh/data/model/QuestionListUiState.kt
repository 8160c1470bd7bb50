package com.velnoro.wysh.data.model

/**
 * 常见问题列表的分页状态
 */
data class QuestionListUiState(
    val questions: List<Question> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val error: String? = null,
    val currentPage: Int = 0,
    val totalPages: Int = 0,
    val hasMoreData: Boolean = true
)
