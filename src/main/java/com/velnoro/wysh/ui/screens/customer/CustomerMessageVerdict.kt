/*
 * Sends the user's verdict on a customer-service reply to the server and renders the matching
 * button labels. confirmAction and rejectAction differ only in the code they pass to sendVerdict:
 * 1 for solved, 2 for unsolved. sendVerdict raises isLoading, posts the verdict with auth headers
 * on the caller's scope, and on a code 200 reply copies the server's isOvercome into
 * currentIsOvercome. The labels also read an isLoading state, so passing one state to an action
 * and its label shows a spinner while that request runs.
 */
package com.velnoro.wysh.ui.screens.customer

import android.content.Context
import android.util.Log
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.gson.JsonParser
import com.velnoro.wysh.data.model.CustomerMessage
import com.velnoro.wysh.utils.NetworkResult
import com.velnoro.wysh.utils.NetworkUtils
import com.velnoro.wysh.utils.ToastUtils
import com.velnoro.wysh.utils.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 用户确认问题已解决（isOvercome 1） */
internal fun confirmAction(
    context: Context,
    coroutineScope: CoroutineScope,
    message: CustomerMessage,
    isLoading: MutableState<Boolean>,
    currentIsOvercome: MutableIntState
) = sendVerdict(context, coroutineScope, message, isLoading, currentIsOvercome, 1)

/** 用户反馈问题未解决（isOvercome 2） */
internal fun rejectAction(
    context: Context,
    coroutineScope: CoroutineScope,
    message: CustomerMessage,
    isLoading: MutableState<Boolean>,
    currentIsOvercome: MutableIntState
) = sendVerdict(context, coroutineScope, message, isLoading, currentIsOvercome, 2)

/**
 * The displayed state is taken from the server's reply, not from verdict, so the screen shows what
 * the server stored. For example, verdict 2 answered with code 200 and isOvercome 2 sets
 * currentIsOvercome to 2.
 */
private fun sendVerdict(
    context: Context,
    coroutineScope: CoroutineScope,
    message: CustomerMessage,
    isLoading: MutableState<Boolean>,
    currentIsOvercome: MutableIntState,
    verdict: Int
) {
    // Raised before launch so the spinner appears on the tap itself, not only once the coroutine
    // starts.
    isLoading.value = true
    coroutineScope.launch {
        // A missing user id is sent as an empty string; the message id and verdict go as text form
        // fields.
        val result = NetworkUtils.postForm(
            "https://api.example/wysh/api/customer_message_overcome.php",
            mapOf(
                "user_id" to (UserManager.getUserId(context) ?: ""),
                "id" to message.id.toString(),
                "is_overcome" to verdict.toString()
            ),
            context,
            NetworkUtils.authHeaders(context)
        )
        when (result) {
            is NetworkResult.Success -> {
                val body = JsonParser.parseString(result.data).asJsonObject
                // Any other code shows the server's own message and leaves currentIsOvercome as it
                // was.
                if (body["code"].asInt == 200) {
                    currentIsOvercome.intValue = body["data"].asJsonObject["isOvercome"].asInt
                    ToastUtils.showSuccessToast(context, body["message"].asString)
                } else {
                    ToastUtils.showErrorToast(context, body["message"].asString)
                }
            }
            is NetworkResult.Error -> ToastUtils.showErrorToast(context, result.message)
            is NetworkResult.Exception -> {
                Log.e("CustomerMessage", "❌ 提交确认失败: ${result.exception.message}")
                ToastUtils.showErrorToast(context, "网络异常，请稍后重试")
            }
        }
        // Runs after each branch of the when, so success, server refusal and network failure all
        // clear the spinner.
        isLoading.value = false
    }
}

@Composable
internal fun confirmLabel(isLoading: MutableState<Boolean>) = verdictLabel(isLoading, "已解决")

@Composable
internal fun rejectLabel(isLoading: MutableState<Boolean>) = verdictLabel(isLoading, "未解决")

/**
 * Shared by both labels: an 18dp white spinner takes the place of the text while isLoading is
 * true.
 */
@Composable
private fun verdictLabel(isLoading: MutableState<Boolean>, text: String) {
    if (isLoading.value) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        Text(text)
    }
}
