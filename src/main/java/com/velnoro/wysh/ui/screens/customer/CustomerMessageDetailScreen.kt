/*
 * Shows one message passed in by the caller. Here the screen keeps the dialog flags, the chosen
 * image and video URLs, the confirmation status, the loading flag and the zoom state. It hands
 * these holders to CustomerMessageAttachments and CustomerMessageReply, which set them when
 * tapped, and then draws the image and video dialogs from them. currentIsOvercome starts from the
 * message's own value and is what the reply checks to show or hide its confirm buttons.
 */
package com.velnoro.wysh.ui.screens.customer

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.velnoro.wysh.data.model.CustomerMessage
import com.velnoro.wysh.ui.components.TopAppBarWithBack
import com.velnoro.wysh.ui.components.VideoPlayerDialog
import com.velnoro.wysh.ui.design.DesignTokens
import com.velnoro.wysh.ui.screens.poverty.ImageTransformAction
import kotlinx.coroutines.Dispatchers

/**
 * 客服消息详情：用户的问题和附件、客服回复，未确认时可确认是否解决；图片可放大查看，视频可播放
 */
@Composable
fun CustomerMessageDetailScreen(message: CustomerMessage, onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    // 确认结果在主线程提示
    val coroutineScope = rememberCoroutineScope { Dispatchers.Main }
    val selectedImageUrl = remember { mutableStateOf("") }
    val showImageDialog = remember { mutableStateOf(false) }
    val selectedVideoUrl = remember { mutableStateOf("") }
    val showVideoDialog = remember { mutableStateOf(false) }
    // Seeded from the message, so a message that is already confirmed opens without the confirm
    // buttons.
    val currentIsOvercome = remember { mutableIntStateOf(message.isOvercome) }
    val isLoading = remember { mutableStateOf(false) }
    // Zoom and pan state is shared by graphicsLayer and the transform gesture, and both holders
    // also go to the dismiss handler.
    val scale = remember { mutableFloatStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    // Keyed on the message, so a different message builds a new reply holder while the same state
    // holders are reused.
    val reply = remember(message) {
        CustomerMessageReply(
            message, selectedImageUrl, showImageDialog, selectedVideoUrl, showVideoDialog,
            currentIsOvercome, isLoading, context, coroutineScope
        )
    }

    Column(Modifier.fillMaxSize().background(DesignTokens.Color.pageBackground)) {
        TopAppBarWithBack("消息详情", onNavigateBack)
        Column(Modifier.verticalScroll(rememberScrollState()).background(DesignTokens.Color.cardBackground)) {
            // 4dp bottom padding keeps the time close under the message text.
            Text(message.content, color = DesignTokens.Color.textPrimary, modifier = Modifier.padding(16.dp, 16.dp, 16.dp, 4.dp))
            Text(message.createTime, color = DesignTokens.Color.textTertiary, modifier = Modifier.padding(horizontal = 16.dp))
            CustomerMessageAttachments(message, selectedImageUrl, showImageDialog, selectedVideoUrl, showVideoDialog)
            // The reply section and its confirm buttons exist only once an answer exists.
            if (message.answer.isNotEmpty()) {
                with(reply) { Content() }
            } else {
                Text("等待客服回复", color = DesignTokens.Color.textTertiary, modifier = Modifier.padding(16.dp))
            }
        }
    }

    // The dialog is composed only while its flag is true, which a tap in the attachments or the
    // reply sets together with the URL.
    if (showImageDialog.value) {
        val dismiss = CustomerMessageImageDialogDismiss(showImageDialog, scale, offset)
        // usePlatformDefaultWidth = false lets the dialog fill the full screen width for the black
        // backdrop.
        Dialog(onDismissRequest = dismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                AsyncImage(
                    model = selectedImageUrl.value,
                    contentDescription = "查看大图",
                    modifier = Modifier.fillMaxSize()
                        .graphicsLayer(
                            scaleX = scale.floatValue,
                            scaleY = scale.floatValue,
                            translationX = offset.value.x,
                            translationY = offset.value.y
                        )
                        .transformable(rememberTransformableState(ImageTransformAction(scale, offset)))
                )
                // The close button and the dialog's own dismiss request use the same handler.
                IconButton(onClick = dismiss, modifier = Modifier.align(Alignment.TopEnd)) {
                    Icon(Icons.Filled.Close, contentDescription = "关闭", tint = Color.White)
                }
            }
        }
    }
    if (showVideoDialog.value) {
        // The player gets the chosen URL and a dismiss handler built from the flag.
        VideoPlayerDialog(selectedVideoUrl.value, CustomerMessageVideoDialogDismiss(showVideoDialog))
    }
}
