/*
 * String callback that ignores its argument and does nothing.
 */
package com.velnoro.wysh.ui.screens.poverty

internal object NoOpStringAction : (String) -> Unit {
    override fun invoke(value: String) = Unit

}
