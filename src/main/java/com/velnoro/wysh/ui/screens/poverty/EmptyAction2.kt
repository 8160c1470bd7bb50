/*
 * Supplies a zero-argument callback whose invoke has no effect.
 */
package com.velnoro.wysh.ui.screens.poverty

internal object EmptyAction2 : Function0<Unit> {
    override fun invoke() {}
}
