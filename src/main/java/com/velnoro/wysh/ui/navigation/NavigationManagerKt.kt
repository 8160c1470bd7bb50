package com.velnoro.wysh.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope

@Composable
fun rememberNavigationManager(
    navController: NavController,
    coroutineScope: CoroutineScope
): NavigationManager {
    val context = LocalContext.current
    // Keyed on all three inputs. A change to any of them rebuilds the manager, and otherwise
    // recompositions reuse the same instance.
    return remember(navController, context, coroutineScope) {
        NavigationManager(navController, context, coroutineScope)
    }
}
