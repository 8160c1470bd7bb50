/*
 * Renders a list icon button that passes clicks straight to the caller's onNavigateToList
 * callback; being a RowScope extension, it can only be placed inside a Row.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ListIconContent(
    onNavigateToList: () -> Unit
) {
    IconButton(onClick = onNavigateToList) {
        Icon(
            Icons.Default.List,
            contentDescription = "已申请",
            tint = PovertyTheme.TextPrimary
        )
    }
}
