/*
 * Holds one file-private composable title for a nickname-editing screen. It sets no color, so Text
 * falls back to its inherited default.
 */
package com.velnoro.wysh.ui.screens.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private val editNicknameTitle: @Composable () -> Unit = @Composable {
    Text(
        text = "修改昵称",
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium
    )
}
