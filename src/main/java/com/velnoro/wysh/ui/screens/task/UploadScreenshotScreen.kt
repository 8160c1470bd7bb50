package com.velnoro.wysh.ui.screens.task

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.velnoro.wysh.data.model.DoTaskInitTask
import com.velnoro.wysh.ui.components.TopAppBarWithBack
import com.velnoro.wysh.ui.design.DesignTokens
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 上传任务截图：填写任务要求的字段，选择截图后提交
 */
@Composable
fun UploadScreenshotScreen(taskId: Int, onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    // 提交结果在主线程提示并返回
    val coroutineScope = rememberCoroutineScope { Dispatchers.Main }
    val selectedTask = remember { mutableStateOf<DoTaskInitTask?>(null) }
    val field1Title = remember { mutableStateOf<String?>(null) }
    val field1Value = remember { mutableStateOf("") }
    val field2Title = remember { mutableStateOf<String?>(null) }
    val field2Value = remember { mutableStateOf("") }
    val imageUri = remember { mutableStateOf<Uri?>(null) }
    val isSubmitting = remember { mutableStateOf(false) }
    val imagePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) imageUri.value = uri
    }
    LaunchedEffect(taskId) {
        withContext(Dispatchers.Main) { loadDailyTasks(context) }.firstOrNull { it.id == taskId }?.let {
            selectedTask.value = it
            field1Title.value = it.field1Title
            field2Title.value = it.field2Title
        }
    }

    Column(Modifier.fillMaxSize().background(DesignTokens.Color.pageBackground)) {
        TopAppBarWithBack("上传截图", onNavigateBack)
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            selectedTask.value?.let {
                Text(it.title, color = DesignTokens.Color.textPrimary)
                Text(it.description, color = DesignTokens.Color.textSecondary)
            }
            listOf(field1Title to field1Value, field2Title to field2Value).forEach { (title, value) ->
                title.value?.takeIf { it.isNotEmpty() }?.let { label ->
                    OutlinedTextField(
                        value = value.value,
                        onValueChange = { value.value = it },
                        label = { Text(label) },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
            OutlinedButton(onClick = ImagePickerLaunchAction(imagePickerLauncher), modifier = Modifier.fillMaxWidth()) {
                Text(if (imageUri.value == null) "选择截图" else "重新选择截图")
            }
            imageUri.value?.let {
                AsyncImage(
                    model = it,
                    contentDescription = "截图预览",
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxWidth().height(240.dp)
                )
            }
            Button(
                onClick = SubmitClickAction(
                    context, coroutineScope, selectedTask, field1Title, field1Value,
                    field2Title, field2Value, imageUri, onNavigateBack, isSubmitting
                ),
                enabled = !isSubmitting.value,
                modifier = Modifier.fillMaxWidth()
            ) {
                SubmitButtonContent(isSubmitting)
            }
        }
    }
}

/** 把选择的图片复制到缓存目录，供上传 */
fun uriToFile(context: Context, uri: Uri): File? = try {
    context.contentResolver.openInputStream(uri)?.use { input ->
        File.createTempFile("screenshot_", ".jpg", context.cacheDir).apply { outputStream().use { input.copyTo(it) } }
    }
} catch (e: Exception) {
    Log.e("UploadScreenshotScreen", "❌ 图片读取失败: ${e.message}")
    null
}
