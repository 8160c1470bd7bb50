/*
 * Wraps a profile menu item so that invoking this callback runs the item's own click handler.
 */
package com.velnoro.wysh.ui.screens.profile

import com.velnoro.wysh.data.model.ProfileMenuItem

internal class SettingsMenuItemClick(
    private val item: ProfileMenuItem,
) : () -> Unit {
    override fun invoke() {
        item.onClick()
    }
}
