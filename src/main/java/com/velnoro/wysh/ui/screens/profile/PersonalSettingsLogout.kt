/*
 * Builds a remembered logout callback that hides the confirmation dialog and then calls logout in
 * a coroutine launched on the given scope.
 */
package com.velnoro.wysh.ui.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velnoro.wysh.ui.navigation.NavigationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 创建退出登录处理函数
 */
@Composable
internal fun createLogoutHandler(
    scope: CoroutineScope,
    showLogoutDialog: MutableState<Boolean>,
    navigationManager: NavigationManager,
): () -> Unit {
    return remember {
        {
            // Cleared synchronously, so the dialog closes before the launched logout runs.
            showLogoutDialog.value = false
            scope.launch {
                navigationManager.logout()
            }
        }
    }
}
