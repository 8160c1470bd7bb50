/*
 * Loads the logged-in user's customer messages once and lists them with a status per item. A null
 * list means loading and shows a spinner. An empty list means no messages or a failed load.
 * Otherwise a LazyColumn shows the items. Tapping an item passes the whole message to
 * NavigationManager for the detail screen.
 */
package com.velnoro.wysh.ui.screens.customer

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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.JsonParser
import com.velnoro.wysh.data.model.CustomerMessage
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
 * 客服消息列表：用户提过的问题及处理状态，点击进入详情
 */
@Composable
fun CustomerMessageListScreen(navigationManager: NavigationManager, onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    // null means the request has not finished; a failed request sets an empty list rather than
    // leaving null.
    var messages by remember { mutableStateOf<List<CustomerMessage>?>(null) }
    LaunchedEffect(Unit) {
        // 结果在主线程提示
        messages = withContext(Dispatchers.Main) {
            // With no stored user id, an empty string is sent as user_id.
            val result = NetworkUtils.postForm(
                "https://api.example/wysh/api/customer_message_list.php",
                mapOf("user_id" to (UserManager.getUserId(context) ?: "")),
                context,
                NetworkUtils.authHeaders(context)
            )
            // Only a successful network result is parsed; any other result leaves body null and
            // goes to the error branch.
            val body = (result as? NetworkResult.Success)?.let { JsonParser.parseString(it.data).asJsonObject }
            // The HTTP call can succeed while the app code says otherwise; only code 200 counts as
            // a list.
            if (body != null && body["code"].asInt == 200) {
                // If the data array cannot be parsed into messages, the list is empty.
                NetworkUtils.parseJson(body["data"].toString(), Array<CustomerMessage>::class.java)?.toList().orEmpty()
            } else {
                // The toast text is the server's message first, then the network error's message,
                // then a fixed text. For example, code 401 with message "x" shows "x".
                ToastUtils.showErrorToast(context, body?.get("message")?.asString ?: (result as? NetworkResult.Error)?.message ?: "网络异常，请稍后重试")
                // An empty list stops the spinner and shows "暂无消息".
                emptyList()
            }
        }
    }

    Column(Modifier.fillMaxSize().background(DesignTokens.Color.pageBackground)) {
        TopAppBarWithBack("客服消息", onNavigateBack)
        val list = messages
        when {
            list == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            list.isEmpty() -> Text("暂无消息", color = DesignTokens.Color.textTertiary, modifier = Modifier.padding(16.dp))
            else -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Items are keyed by id, so each row keeps its identity when the list changes.
                items(list, key = { it.id }) { message ->
                    Column(
                        Modifier.fillMaxWidth().background(DesignTokens.Color.cardBackground)
                            .clickable { navigationManager.navigateToCustomerMessageDetail(message) }.padding(16.dp)
                    ) {
                        Text(message.content, color = DesignTokens.Color.textPrimary, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Text(
                            message.createTime + "  " + when {
                                message.answer.isEmpty() -> "待回复"
                                message.isOvercome == 0 -> "待确认"
                                message.isOvercome == 1 -> "已解决"
                                else -> "未解决"
                            },
                            color = DesignTokens.Color.textTertiary
                        )
                    }
                }
            }
        }
    }
}
