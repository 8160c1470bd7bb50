/*
 * Composable back-arrow button that, when tapped, navigates forward to the profile main route
 * rather than simply popping the back stack.
 */
package com.velnoro.wysh.ui.screens.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class SettingsScreenNavIcon(
    private val navController: NavController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = {
            navController.navigate("profile_main") {
                // Pops entries above the main route but keeps main itself, so profile_main is
                // pushed directly on top of it.
                popUpTo("main") { inclusive = false }
            }
        }) {
            // The content description is the label that accessibility services read for this icon.
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = "返回"
            )
        }
    }
}
