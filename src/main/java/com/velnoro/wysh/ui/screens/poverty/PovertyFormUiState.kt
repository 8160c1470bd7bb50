package com.velnoro.wysh.ui.screens.poverty

/**
 * 困难认定表单UI状态数据类
 */
data class PovertyFormUiState(
    val isSubmitting: Boolean = false,
    val isSubmitSuccess: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null
)
