/*
 * Draws the confirm label for the notification dialog and colors it from the pending action.
 */
package com.velnoro.wysh.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * 通知确认按钮标签
 */
@Composable
internal fun RowScope.NotificationConfirmLabel(
    notificationDialogAction: MutableState<String>,
) {
    // Red only when the action is exactly "关闭"; any other value, including an empty one, gives
    // green.
    Text(
        "确定",
        color = if (notificationDialogAction.value == "关闭") Color(0xFFE53E3E) else Color(0xFF10B981)
    )
}
