/*
 * Callback object that, when invoked, asks the navigation manager to open the privacy policy
 * screen.
 */
package com.velnoro.wysh.ui.screens.profile

import com.velnoro.wysh.ui.navigation.NavigationManager

internal class NavigatePrivacyPolicy(
    private val navigationManager: NavigationManager,
) : () -> Unit {
    override fun invoke() {
        navigationManager.navigateToPrivacyPolicy()
    }
}
