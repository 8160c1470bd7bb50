/*
 * Builds a callback that hides the logout dialog by clearing its flag.
 */
package com.velnoro.wysh.ui.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * 创建取消退出处理函数
 */
@Composable
internal fun createDismissLogoutHandler(showLogoutDialog: MutableState<Boolean>): () -> Unit {
    // Remembered without keys, so recompositions reuse one lambda.
    return remember {
        { showLogoutDialog.value = false }
    }
}
