/*
 * Builds a callback that hides the notification dialog.
 */
package com.velnoro.wysh.ui.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * 创建通知取消处理函数
 */
@Composable
internal fun createDismissNotificationHandler(showNotificationDialog: MutableState<Boolean>): () -> Unit {
    // With no keys, the first state object passed in stays captured.
    return remember {
        { showNotificationDialog.value = false }
    }
}
