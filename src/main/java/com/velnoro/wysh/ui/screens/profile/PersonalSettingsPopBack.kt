/*
 * Builds a remembered back callback that pops the navigation back stack; its Boolean result is
 * discarded.
 */
package com.velnoro.wysh.ui.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

/**
 * 创建返回按钮处理函数
 */
@Composable
internal fun createPopBackHandler(
    navController: NavController,
): () -> Unit {
    return remember {
        { navController.popBackStack() }
    }
}
