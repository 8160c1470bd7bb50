/*
 * Opens the customer message list screen through the given NavigationManager when invoked, taking
 * no arguments.
 */
package com.velnoro.wysh.ui.screens.checkin

import com.velnoro.wysh.ui.navigation.NavigationManager

/**
 * 导航到消息列表回调
 */
internal class NavigateToMessageListAction(
    private val navigationManager: NavigationManager
) : () -> Unit {
    override fun invoke() {
        navigationManager.navigateToCustomerMessageList()
    }
}
