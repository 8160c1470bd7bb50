/*
 * Shared callback that does nothing, for slots needing a () -> Unit.
 */
package com.velnoro.wysh.ui.screens.checkin

/**
 * 空操作回调
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
