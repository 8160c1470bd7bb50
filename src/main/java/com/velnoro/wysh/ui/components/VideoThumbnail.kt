/*
 * Draws a dark clickable box with a centred white play icon; its size comes entirely from the
 * caller's modifier.
 */
package com.velnoro.wysh.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 视频缩略图：深色底和播放图标，点击播放
 */
@Composable
fun VideoThumbnail(videoUrl: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Background comes before clickable, so the ripple and the tap area cover the same box as the
    // colour.
    Box(
        modifier = modifier.background(Color(0xFF333333)).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The icon stays 48dp whatever the box size.
        Icon(Icons.Filled.PlayCircle, contentDescription = "播放视频", tint = Color.White, modifier = Modifier.size(48.dp))
    }
}
