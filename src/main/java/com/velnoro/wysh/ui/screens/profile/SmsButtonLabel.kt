/*
 * Picks the content of the send-code button from two state holders, so it recomposes whenever
 * either one changes.
 */
package com.velnoro.wysh.ui.screens.profile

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
fun RowScope.SmsButtonLabel(
    isSendingSms: MutableState<Boolean>,
    smsCountdown: MutableState<Int>
) {
    // Order matters: a send in flight wins over a running countdown. For example, sending with 30
    // left shows the spinner, not "30s".
    when {
        isSendingSms.value -> {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        }
        // Zero or negative counts fall through to the send label.
        smsCountdown.value > 0 -> {
            Text("${smsCountdown.value}s", fontSize = 12.sp)
        }
        else -> {
            Text("发送", fontSize = 12.sp)
        }
    }
}
