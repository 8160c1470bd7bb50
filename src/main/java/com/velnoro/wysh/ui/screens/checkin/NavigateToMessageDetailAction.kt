/*
 * Opens the detail screen for the message currently held in recentMessage; the state must be
 * non-null when invoked, since !! throws otherwise.
 */
package com.velnoro.wysh.ui.screens.checkin

import androidx.compose.runtime.MutableState
import com.velnoro.wysh.data.model.CustomerMessage
import com.velnoro.wysh.ui.navigation.NavigationManager

/**
 * 导航到消息详情回调
 */
internal class NavigateToMessageDetailAction(
    private val navigationManager: NavigationManager,
    private val recentMessage: MutableState<CustomerMessage?>
) : () -> Unit {
    override fun invoke() {
        navigationManager.navigateToCustomerMessageDetail(recentMessage.value!!)
    }
}
