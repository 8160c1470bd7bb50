/*
 * Fetches the logged-in user's invite tree from the server and writes the outcome into Compose
 * state owned by the caller. It reads the user id, posts it with auth and parses the body with
 * Gson. On success it fills nodes and inviter and resets expandedKeys from the new tree. Every
 * other outcome becomes a message in errorMessage.
 */
package com.velnoro.wysh.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.google.gson.Gson
import com.velnoro.wysh.data.model.InviteListResponse
import com.velnoro.wysh.data.model.InviteNode
import com.velnoro.wysh.utils.NetworkResult
import com.velnoro.wysh.utils.NetworkUtils
import com.velnoro.wysh.utils.UserManager

/** Loads the current user's invite tree and updates the screen state. */
internal suspend fun loadInviteTree(
    context: Context,
    expandedKeys: SnapshotStateList<String>,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    nodes: MutableState<List<InviteNode>>,
    myInviter: MutableState<String?>
) {
    val userId = UserManager.getUserId(context)
    // Returns before isLoading is set, so a missing login shows only the error and never a loading
    // state.
    if (userId.isNullOrEmpty()) {
        errorMessage.value = "请先登录"
        return
    }
    isLoading.value = true
    val params = mapOf("user_id" to userId)
    val result = NetworkUtils.postJsonWithAuth(context, "https://app-server.example/wysh/api/invite.php", params)
    when (result) {
        is NetworkResult.Success -> {
            try {
                val response = Gson().fromJson(
                    result.data,
                    InviteListResponse::class.java
                )
                // Only code 200 replaces nodes, and any other code keeps the previous tree while
                // showing the server message.
                if (response.code == 200) {
                    nodes.value = response.data?.list ?: emptyList()
                    myInviter.value = response.data?.myInviter
                    // Clearing first drops keys from an earlier tree, so the new tree starts from
                    // exactly the keys collected from depth 0.
                    expandedKeys.clear()
                    expandedKeys.addAll(collectExpandableKeys(nodes.value, 0))
                    errorMessage.value = null
                } else {
                    errorMessage.value = response.message
                }
            } catch (e: Exception) {
                // Any exception from Gson or from the assignments above is reported as this fixed
                // message.
                errorMessage.value = "解析失败"
            }
        }
        is NetworkResult.Error -> errorMessage.value = result.message
        is NetworkResult.Exception -> errorMessage.value = result.exception.message
        else -> {}
    }
    // Runs after every branch of the when, including the caught parse failure.
    isLoading.value = false
}
