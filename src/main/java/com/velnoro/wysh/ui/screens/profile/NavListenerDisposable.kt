/*
 * Returned from a Compose DisposableEffect, it detaches the given destination-change listener from
 * its NavController when the effect leaves composition or restarts.
 */
package com.velnoro.wysh.ui.screens.profile

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavController

internal class NavListenerDisposable(
    private val navController: NavController,
    private val listener: NavController.OnDestinationChangedListener
) : DisposableEffectResult {
    override fun dispose() {
        navController.removeOnDestinationChangedListener(listener)
    }
}
