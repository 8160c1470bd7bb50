/*
 * Shows one application on cards: a header card, plus a documents card only when documents exist.
 * Image and video viewers open as dialogs driven by four remembered states. DocumentsCardContent
 * receives the same URL and visibility states that decide which dialog is composed, and the
 * dismiss actions reset them. The form config starts as a default PovertyConfigData, and
 * loadPovertyConfig receives the state that CardHead reads.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.velnoro.wysh.data.model.PovertyApplication
import com.velnoro.wysh.data.model.PovertyConfigData
import com.velnoro.wysh.ui.components.TopAppBarWithBack
import com.velnoro.wysh.ui.components.VideoPlayerDialog

/**
 * 申请详情：申请内容（按表单配置显示字段）、证明资料，点击图片可缩放查看，点击视频播放
 */
@Composable
fun PovertyApplicationDetailScreen(application: PovertyApplication, onNavigateBack: () -> Unit = {}) {
    val context = LocalContext.current
    val configState = remember { mutableStateOf(PovertyConfigData()) }
    // This runs once per entry into composition; CardHead renders with the default config first.
    LaunchedEffect(Unit) { loadPovertyConfig(context, configState) }
    val selectedImageUrl = remember { mutableStateOf("") }
    val showImageDialog = remember { mutableStateOf(false) }
    val selectedVideoUrl = remember { mutableStateOf("") }
    val showVideoDialog = remember { mutableStateOf(false) }
    // The object is keyed on application, so a different application rebuilds it. The states it
    // gets are the remembered ones, so it stays tied to the dialogs across recompositions.
    val documents = remember(application) {
        DocumentsCardContent(application.documents, selectedVideoUrl, showVideoDialog, selectedImageUrl, showImageDialog)
    }
    // One color set is built per composition and shared by both cards.
    val cardColors = CardDefaults.cardColors(containerColor = Color.White)

    Scaffold(
        topBar = { TopAppBarWithBack(title = "申请详情", onBackClick = onNavigateBack) },
        containerColor = Color(0xFFF5F5F5)
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Card(modifier = Modifier.fillMaxWidth(), colors = cardColors) { CardHead(application, configState) }
            if (application.documents.isNotEmpty()) {
                // Content is called with documents as its receiver.
                Card(modifier = Modifier.fillMaxWidth(), colors = cardColors) { with(documents) { Content() } }
            }
        }
    }

    // The dialogs are composed after the Scaffold, outside its content.
    if (showImageDialog.value) {
        // Scale and offset are remembered inside the condition, so each reopening of the dialog
        // starts at 1x with no shift.
        val scale = remember { mutableStateOf(1f) }
        val offset = remember { mutableStateOf(Offset.Zero) }
        // The action is given scale and offset and is remembered, so the transform state keeps one
        // handler.
        val transformState = rememberTransformableState(remember { ImageTransformAction(scale, offset) })
        val hide = remember { HideImageDialogAction(showImageDialog) }
        // Tapping the image and dismissing the dialog both run the same hide action.
        Dialog(onDismissRequest = hide) {
            AsyncImage(
                model = selectedImageUrl.value,
                contentDescription = "查看图片",
                modifier = Modifier
                    .fillMaxWidth()
                    .graphicsLayer(scaleX = scale.value, scaleY = scale.value, translationX = offset.value.x, translationY = offset.value.y)
                    .transformable(transformState)
                    .clickable(onClick = hide)
            )
        }
    }
    if (showVideoDialog.value) {
        // The dismiss action receives both the visibility flag and the URL state.
        VideoPlayerDialog(videoUrl = selectedVideoUrl.value, onDismiss = HideVideoDialogAction(showVideoDialog, selectedVideoUrl))
    }
}

/**
 * 审核状态，有打款金额时加打款金额和时间
 */
@Composable
internal fun StatusRow(status: String, paymentMoney: String?, paymentTime: String?) {
    // The label column is 96dp wide, the same as in DetailRow, so the values line up.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text = "审核状态", color = Color(0xFF6B7280), fontSize = 14.sp, modifier = Modifier.width(96.dp))
        StatusChip(status = status)
    }
    // Payment rows appear only for a non-blank amount; a missing time then shows "-".
    if (!paymentMoney.isNullOrBlank()) {
        DetailRow(label = "打款金额", value = paymentMoney)
        DetailRow(label = "打款时间", value = paymentTime ?: "-")
    }
}

/**
 * Draws a grey label in a fixed 96dp column followed by a black value.
 */
@Composable
internal fun DetailRow(label: String, value: String) {
    Row {
        Text(text = label, color = Color(0xFF6B7280), fontSize = 14.sp, modifier = Modifier.width(96.dp))
        Text(text = value, color = Color.Black, fontSize = 14.sp)
    }
}

/** 按扩展名判断视频地址 */
internal fun isVideoUrl(url: String): Boolean =
    url.substringBefore('?').substringAfterLast('.', "").lowercase() in setOf("mp4", "mov", "avi", "mkv", "3gp", "webm", "m4v")
