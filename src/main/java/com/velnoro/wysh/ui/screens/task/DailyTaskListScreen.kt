package com.velnoro.wysh.ui.screens.task

import android.content.Context
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.gson.JsonParser
import com.velnoro.wysh.data.model.DoTaskInitTask
import com.velnoro.wysh.ui.components.TopAppBarWithBack
import com.velnoro.wysh.ui.design.DesignTokens
import com.velnoro.wysh.ui.navigation.NavigationManager
import com.velnoro.wysh.utils.NetworkResult
import com.velnoro.wysh.utils.NetworkUtils
import com.velnoro.wysh.utils.ToastUtils
import com.velnoro.wysh.utils.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 每日任务列表：点击任务进入上传截图页面
 */
@Composable
fun DailyTaskListScreen(onNavigateBack: () -> Unit, navigationManager: NavigationManager) {
    val context = LocalContext.current
    var tasks by remember { mutableStateOf<List<DoTaskInitTask>?>(null) }
    LaunchedEffect(Unit) { tasks = withContext(Dispatchers.Main) { loadDailyTasks(context) } }

    Column(Modifier.fillMaxSize().background(DesignTokens.Color.pageBackground)) {
        TopAppBarWithBack("每日任务", onNavigateBack)
        val list = tasks
        when {
            list == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            list.isEmpty() -> Text("暂无任务", color = DesignTokens.Color.textTertiary, modifier = Modifier.padding(16.dp))
            else -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                items(list, key = { it.id }) { task ->
                    Column(
                        Modifier.fillMaxWidth().background(DesignTokens.Color.cardBackground)
                            .clickable { navigationManager.navigateToUploadScreenshot(task.id) }.padding(16.dp)
                    ) {
                        Text(task.title, color = DesignTokens.Color.textPrimary)
                        Text(task.description, color = DesignTokens.Color.textSecondary)
                    }
                }
            }
        }
    }
}

/** 从服务器取今日任务；失败时提示并返回空列表（在主线程调用） */
internal suspend fun loadDailyTasks(context: Context): List<DoTaskInitTask> {
    val result = NetworkUtils.postForm(
        "https://api.example/wysh/api/do_task_init.php",
        mapOf("user_id" to (UserManager.getUserId(context) ?: "")),
        context,
        NetworkUtils.authHeaders(context)
    )
    val message = when (result) {
        is NetworkResult.Success -> {
            val body = JsonParser.parseString(result.data).asJsonObject
            if (body["code"].asInt == 200) {
                return NetworkUtils.parseJson(body["data"].toString(), Array<DoTaskInitTask>::class.java)?.toList().orEmpty()
            }
            body["message"].asString
        }
        is NetworkResult.Error -> result.message
        is NetworkResult.Exception -> "网络异常: ${result.exception.message}"
    }
    Log.e("DailyTaskListScreen", "❌ 任务加载失败: $message")
    ToastUtils.showErrorToast(context, message)
    return emptyList()
}
