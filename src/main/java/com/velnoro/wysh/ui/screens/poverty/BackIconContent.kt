/*
 * Renders a back-arrow icon button that pops the back stack, or opens the poverty plan screen when
 * nothing can be popped.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.velnoro.wysh.ui.navigation.NavigationManager

@Composable
internal fun BackIconContent(
    navController: NavController,
    navigationManager: NavigationManager
) {
    IconButton(
        onClick = { 
            if (!navController.popBackStack()) {
                // popBackStack returns false when no entry was popped; without this branch the
                // button would do nothing on an empty stack.
                navigationManager.navigateToPovertyPlan()
            }
        }
    ) {
        Icon(
            Icons.Default.ArrowBack,
            contentDescription = "返回",
            tint = PovertyTheme.TextPrimary
        )
    }
}
