/*
 * Shared click callback that does nothing, for items that need a handler but no action.
 */
package com.velnoro.wysh.ui.screens.profile

internal object NoOpClick : () -> Unit {
    override fun invoke() = Unit
}
