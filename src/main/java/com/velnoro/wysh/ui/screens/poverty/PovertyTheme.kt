/*
 * Gives the poverty screens a text color, read from the shared design tokens on each access.
 */
package com.velnoro.wysh.ui.screens.poverty

import com.velnoro.wysh.ui.design.DesignTokens

/**
 * 困难补助页面配色
 */
object PovertyTheme {
    val TextPrimary get() = DesignTokens.Color.textPrimary
}
