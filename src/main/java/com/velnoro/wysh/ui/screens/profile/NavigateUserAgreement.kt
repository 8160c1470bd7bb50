/*
 * Callback object that, when invoked, asks the navigation manager to open the user agreement
 * screen.
 */
package com.velnoro.wysh.ui.screens.profile

import com.velnoro.wysh.ui.navigation.NavigationManager

internal class NavigateUserAgreement(
    private val navigationManager: NavigationManager,
) : () -> Unit {
    override fun invoke() {
        navigationManager.navigateToUserAgreement()
    }
}
