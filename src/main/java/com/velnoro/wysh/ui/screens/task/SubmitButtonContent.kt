/*
 * Renders the submit button's inner content, swapping the label for a white spinner while the
 * shared isSubmitting flag is true.
 */
package com.velnoro.wysh.ui.screens.task

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.SubmitButtonContent(isSubmitting: MutableState<Boolean>) {
    // Reading value here subscribes this composable to the state, so it recomposes whenever
    // SubmitClickAction toggles the flag.
    if (isSubmitting.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Color.White
        )
    } else {
        Text("提交任务", fontSize = 16.sp)
    }
}
