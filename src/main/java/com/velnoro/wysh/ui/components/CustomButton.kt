/*
 * Wraps a Material 3 button with the brand colours, a white label, a fixed height and fully
 * rounded corners; callers can change only the enabled and disabled background colours.
 */
package com.velnoro.wysh.ui.components

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.velnoro.wysh.ui.design.DesignTokens

@Composable
fun CustomButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    backgroundColor: Color = DesignTokens.Color.brandRed,
    disabledBackgroundColor: Color = DesignTokens.Color.divider
) {
    // The 24dp corner radius is half the 48dp height, which gives the pill shape; disabled content
    // uses the tertiary text colour.
    Button(
        onClick = onClick,
        modifier = modifier.height(48.dp),
        enabled = enabled,
        shape = RoundedCornerShape(24.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = backgroundColor,
            contentColor = Color.White,
            disabledContainerColor = disabledBackgroundColor,
            disabledContentColor = DesignTokens.Color.textTertiary
        )
    ) {
        Text(text)
    }
}
