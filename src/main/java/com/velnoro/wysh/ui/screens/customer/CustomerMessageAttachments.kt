/*
 * Renders a message's attachment section, with a heading followed by an image preview and a video
 * thumbnail, each shown only when its URL is non-empty. Tapping a preview writes that URL into
 * caller-owned selected state and sets the matching show flag, so the caller's dialog opens on
 * this attachment.
 */
package com.velnoro.wysh.ui.screens.customer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.velnoro.wysh.data.model.CustomerMessage
import com.velnoro.wysh.ui.components.VideoThumbnail

@Composable
internal fun CustomerMessageAttachments(
    message: CustomerMessage,
    selectedImageUrl: MutableState<String>,
    showImageDialog: MutableState<Boolean>,
    selectedVideoUrl: MutableState<String>,
    showVideoDialog: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The heading is drawn even when the message has neither an image nor a video.
        Text(
            "附件",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )

        if (message.image.isNotEmpty()) {
            Text(
                "图片",
                color = Color.Gray,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )

            val context = LocalContext.current
            // The Coil request is built again on every recomposition of this branch; crossfade
            // fades the loaded image in.
            val imageRequest = ImageRequest.Builder(context)
                .data(message.image)
                .crossfade(true)
                .build()

            // Clip comes before clickable, so the ripple follows the rounded corners, and Crop
            // fills the full-width 200dp box by trimming edges of images with a different aspect
            // ratio.
            AsyncImage(
                model = imageRequest,
                contentDescription = "附件图片",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = remember(message) {
                        {
                            // Open the full-screen image viewer for this attachment
                            selectedImageUrl.value = message.image
                            // Both values change in the same handler, so the dialog appears with
                            // this message's URL and not one chosen earlier.
                            showImageDialog.value = true
                        }
                    }),
                contentScale = ContentScale.Crop,
            )
        }

        // The image and video checks are independent, so a message with both shows both previews,
        // image first.
        if (message.video.isNotEmpty()) {
            Text(
                "视频",
                color = Color.Gray,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )

            // This thumbnail is 140dp high, shorter than the image preview, and its click lambda
            // is remembered per message in the same way.
            VideoThumbnail(
                videoUrl = message.video,
                onClick = remember(message) {
                    {
                        // Open the video player dialog for this attachment
                        selectedVideoUrl.value = message.video
                        showVideoDialog.value = true
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(140.dp)
                    .clip(RoundedCornerShape(8.dp)),
            )
        }
    }
}
