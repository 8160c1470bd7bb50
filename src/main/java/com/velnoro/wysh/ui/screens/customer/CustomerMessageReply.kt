/*
 * Renders one customer-service reply: the answer text, an optional tappable image, an optional
 * tappable video thumbnail, and a confirm/reject button row shown only while currentIsOvercome
 * holds 0. The class keeps no state of its own. It reads and writes MutableState holders passed in
 * by its caller, so a tap here only sets a URL and raises a flag such as showImageDialog or
 * showVideoDialog. The button clicks hand the same holders, plus context and coroutineScope, to
 * confirmAction or rejectAction.
 */
package com.velnoro.wysh.ui.screens.customer

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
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
import kotlinx.coroutines.CoroutineScope

/**
 * Every holder comes from the caller and none is created here, so values written by this class
 * last only as long as the caller keeps passing the same instances.
 */
internal class CustomerMessageReply(
    private val message: CustomerMessage,
    private val selectedImageUrl: MutableState<String>,
    private val showImageDialog: MutableState<Boolean>,
    private val selectedVideoUrl: MutableState<String>,
    private val showVideoDialog: MutableState<Boolean>,
    private val currentIsOvercome: MutableIntState,
    private val isLoading: MutableState<Boolean>,
    private val context: Context,
    private val coroutineScope: CoroutineScope
) {
    /**
     * As a ColumnScope extension, this can only be called inside a Column's content. Reading
     * isLoading.value and currentIsOvercome.intValue during composition means a change to either
     * recomposes this block.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // 客服回复回答内容
            Text(
                text = "客服回复",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            
            // The answer is shown with no empty check, so an empty answer still adds a child to
            // the 12dp spacing.
            Text(
                text = message.answer,
                color = Color.Black,
                fontSize = 16.sp,
                lineHeight = 24.sp
            )
            
            // 回复图片（如果有）
            if (message.answerImage.isNotEmpty()) {
                Text(
                    text = "回复图片",
                    color = Color.Gray,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                
                // The lambda is remembered with message as its key. The same instance is reused
                // across recompositions and rebuilt only when message changes, so a tap always
                // copies the current message's image URL.
                val onImageClick = remember(message) {
                    {
                        selectedImageUrl.value = message.answerImage
                        showImageDialog.value = true
                    }
                }
                // The image is built with LocalContext.current rather than the context field. It
                // fills the width at 200dp tall and is cropped, not letterboxed, to that box.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(message.answerImage)
                        .crossfade(true)
                        .build(),
                    contentDescription = "回复图片",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(200.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(onClick = onImageClick),
                    contentScale = ContentScale.Crop
                )
            }
            
            // 回复视频（如果有）
            if (message.answerVideo.isNotEmpty()) {
                Text(
                    text = "回复视频",
                    color = Color.Gray,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                
                // This follows the same keyed remember pattern as the image click, writing the
                // video URL and video flag instead.
                val onVideoClick = remember(message) {
                    {
                        selectedVideoUrl.value = message.answerVideo
                        showVideoDialog.value = true
                    }
                }
                // The click goes to VideoThumbnail through its onClick parameter rather than a
                // clickable modifier.
                VideoThumbnail(
                    videoUrl = message.answerVideo,
                    onClick = onVideoClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(140.dp)
                        .clip(RoundedCornerShape(8.dp))
                )
            }
            
            // 确认按钮区（仅未确认时显示）
            if (currentIsOvercome.intValue == 0) {
                // Each button takes weight 1f, so both get equal halves of the space left after
                // the gap. For example, a 360dp row minus the 12dp gap gives 174dp per button.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Both buttons share isLoading for enabled, so while either action has it set,
                    // neither can be tapped again.
                    Button(
                        onClick = { confirmAction(context, coroutineScope, message, isLoading, currentIsOvercome) },
                        modifier = Modifier.weight(1f),
                        enabled = !isLoading.value,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF4CAF50)
                        )
                    ) { confirmLabel(isLoading) }
                    
                    // This is the mirror of the confirm button, passing the same holders to
                    // rejectAction.
                    Button(
                        onClick = { rejectAction(context, coroutineScope, message, isLoading, currentIsOvercome) },
                        modifier = Modifier.weight(1f),
                        enabled = !isLoading.value,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFFF44336)
                        )
                    ) { rejectLabel(isLoading) }
                }
            }
        }
    }
}
