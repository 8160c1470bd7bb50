/*
 * Supplies a shared callback that does nothing when invoked.
 */
package com.velnoro.wysh.ui.screens.poverty

private object PovertyPublicListScreenNoOp : () -> Unit {
    override fun invoke() = Unit
}
