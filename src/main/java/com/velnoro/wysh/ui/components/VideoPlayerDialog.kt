/*
 * Plays a video in a dialog by hosting a platform VideoView, with the URL passed through
 * NetworkUtils.resolveUrl first.
 */
package com.velnoro.wysh.ui.components

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.velnoro.wysh.utils.NetworkUtils

@Composable
fun VideoPlayerDialog(videoUrl: String, onDismiss: () -> Unit) {
    // Tapping outside and pressing the close button both go through onDismiss, so the caller
    // decides when the dialog leaves composition.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
        text = {
            AndroidView(
                factory = { context ->
                    VideoView(context).apply {
                        setVideoURI(Uri.parse(NetworkUtils.resolveUrl(videoUrl)))
                        // Playback starts on its own once the stream is prepared. The URI is set
                        // only in factory, which runs when the view is first created.
                        setOnPreparedListener { it.start() }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(240.dp)
            )
        }
    )
}
