package com.velnoro.wysh.ui.screens.question

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.google.gson.JsonParser
import com.velnoro.wysh.data.model.Question
import com.velnoro.wysh.data.model.QuestionListUiState
import com.velnoro.wysh.ui.components.TopAppBarWithBack
import com.velnoro.wysh.ui.design.DesignTokens
import com.velnoro.wysh.utils.NetworkResult
import com.velnoro.wysh.utils.NetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 常见问题：分页列表，滚动到底部加载下一页，点击带视频的问题播放讲解视频
 */
@Composable
fun QuestionListScreen(onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    // 加载结果在主线程更新状态和提示
    val coroutineScope = rememberCoroutineScope { Dispatchers.Main }
    val questionListState = remember { mutableStateOf(QuestionListUiState()) }
    val currentVideoUrl = remember { mutableStateOf("") }
    val showVideoDialog = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()

    LaunchedEffect(Unit) { loadQuestions(coroutineScope, questionListState, context, 1) }
    LaunchedEffect(listState) {
        // 加载行不算：它在失败后消失时不应再触发同一页
        val lastQuestionIndex = LastVisibleItemIndex(listState)
        snapshotFlow { lastQuestionIndex()?.coerceAtMost(questionListState.value.questions.size - 1) }
            .collect(LoadMoreOnScroll(questionListState, coroutineScope, context))
    }

    Column(Modifier.fillMaxSize().background(DesignTokens.Color.pageBackground)) {
        TopAppBarWithBack("常见问题", onNavigateBack)
        if (questionListState.value.isLoading && questionListState.value.questions.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else {
            LazyColumn(
                state = listState,
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = QuestionListContent(questionListState, currentVideoUrl, showVideoDialog)
            )
        }
    }
    if (showVideoDialog.value) {
        Dialog(onDismissRequest = HideVideoDialogAction(showVideoDialog)) { VideoPlayerContent(currentVideoUrl, showVideoDialog)() }
    }
}

/** 标记加载中，向服务器取第 page 页，成功交给 UpdateQuestionsOnLoad，失败交给 ShowLoadError */
fun loadQuestions(
    coroutineScope: CoroutineScope,
    questionListState: MutableState<QuestionListUiState>,
    context: Context,
    page: Int
) {
    questionListState.value = if (page == 1) {
        questionListState.value.copy(isLoading = true)
    } else {
        questionListState.value.copy(isLoadingMore = true)
    }
    coroutineScope.launch {
        val showError = ShowLoadError(context, questionListState)
        when (val result = NetworkUtils.postForm("http://api.example/wysh/api/question_list.php", mapOf("page" to page.toString()), context)) {
            is NetworkResult.Success -> {
                val body = JsonParser.parseString(result.data).asJsonObject
                if (body["code"].asInt == 200) {
                    val data = body["data"].asJsonObject
                    val questions = NetworkUtils.parseJson(data["list"].toString(), Array<Question>::class.java).orEmpty()
                    UpdateQuestionsOnLoad(page, questionListState)(questions.toList(), data["totalPages"].asInt)
                } else {
                    showError(body["message"].asString)
                }
            }
            is NetworkResult.Error -> showError(result.message)
            is NetworkResult.Exception -> showError("网络异常: ${result.exception.message}")
        }
    }
}

@Composable
fun QuestionItem(question: Question, onPlayClick: (String) -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(DesignTokens.Color.cardBackground)
            .clickable(onClick = QuestionItemPlayAction(question, onPlayClick)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(question.title, color = DesignTokens.Color.textPrimary)
        Text(question.content, color = DesignTokens.Color.textSecondary)
        if (question.file.isNotEmpty()) Text("▶ 观看视频讲解", color = DesignTokens.Color.brandRed)
    }
}

@Composable
fun LoadingMore() {
    Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(20.dp))
        Text("  加载中...", color = DesignTokens.Color.textTertiary)
    }
}

@Composable
fun NoMoreData() {
    Text("— 没有更多了 —", color = DesignTokens.Color.textTertiary, modifier = Modifier.fillMaxWidth().padding(12.dp), textAlign = TextAlign.Center)
}
