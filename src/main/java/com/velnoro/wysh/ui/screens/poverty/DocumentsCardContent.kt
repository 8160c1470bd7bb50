/*
 * Shows a titled column of 140dp previews for a list of document URLs. Each entry becomes a video
 * thumbnail or a cropped image, depending on isVideoUrl. Tapping a preview writes its URL into the
 * shared selected-URL state and then raises the matching show-dialog flag, so whatever observes
 * those flags can open a viewer for that URL. All four state holders are passed in by the caller,
 * so both the caller and this content read and write the same values.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.velnoro.wysh.ui.components.VideoThumbnail

/**
 * Keeps no state of its own: the selected URLs and dialog flags are the caller's MutableState
 * holders, mutated here on tap.
 */
class DocumentsCardContent(
    private val documents: List<String>,
    private val selectedVideoUrl: MutableState<String>,
    private val showVideoDialog: MutableState<Boolean>,
    private val selectedImageUrl: MutableState<String>,
    private val showImageDialog: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = "证明资料",
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            
            documents.forEach { documentUrl ->
                if (isVideoUrl(documentUrl)) {
                    // Keyed on documentUrl so the same click lambda is reused across
                    // recompositions for an unchanged URL; a different URL builds a fresh lambda
                    // capturing it.
                    val onVideoClick = remember(documentUrl) {
                        {
                            // The URL is written before the flag is raised, so the dialog shown by
                            // the flag already sees the chosen URL.
                            selectedVideoUrl.value = documentUrl
                            showVideoDialog.value = true
                        }
                    }
                    VideoThumbnail(
                        videoUrl = documentUrl,
                        onClick = onVideoClick,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(140.dp)
                            .clip(RoundedCornerShape(8.dp))
                    )
                } else {
                    val context = LocalContext.current
                    // The request is rebuilt on every recomposition rather than remembered;
                    // crossfade fades the image in once it loads.
                    val imageRequest = ImageRequest.Builder(context)
                        .data(documentUrl)
                        .crossfade(true)
                        .build()

                    val onImageClick = remember(documentUrl) {
                        {
                            selectedImageUrl.value = documentUrl
                            showImageDialog.value = true
                        }
                    }

                    // Modifiers apply in order: the border is drawn first, then clip rounds the
                    // content, and clickable sits inside the clip so its touch ripple stays within
                    // the rounded shape; Crop fills the fixed 140dp box and cuts off what
                    // overflows.
                    AsyncImage(
                        model = imageRequest,
                        contentDescription = "证明资料图片",
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(140.dp)
                            .border(1.dp, Color(0xFFE5E7EB), RoundedCornerShape(8.dp))
                            .clip(RoundedCornerShape(8.dp))
                            .clickable(onClick = onImageClick),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
    }
}
