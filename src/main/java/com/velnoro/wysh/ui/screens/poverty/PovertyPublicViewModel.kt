/*
 * Holds the public poverty list for one month and loads it page by page. loadPublicList marks the
 * state as loading and posts the user id, month and page with auth headers. The reply goes through
 * povertyResponse, which throws on any failed or non-200 reply, and the exception ends up in
 * errorMessage. Page 1 replaces items and later pages append; loadMore is the same call with a
 * page the caller supplies.
 */
package com.velnoro.wysh.ui.screens.poverty

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.velnoro.wysh.utils.NetworkUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Gson fills this from the reply's pagination object, so the field names must match its keys.
 */
data class PovertyPublicPagination(val currentPage: Int = 1, val hasMore: Boolean = false)

/**
 * 扶贫公示UI状态：items 为服务器返回的公示行
 */
data class PovertyPublicUiState(
    val items: List<JsonObject> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val pagination: PovertyPublicPagination? = null,
    val month: String = ""
)

/**
 * 扶贫公示：按月份分页加载
 */
class PovertyPublicViewModel : ViewModel() {
    private val tag = "PovertyPublicViewModel"
    private val _uiState = MutableStateFlow(PovertyPublicUiState())
    val uiState: StateFlow<PovertyPublicUiState> = _uiState

    /** 第 1 页替换列表，之后的页追加 */
    fun loadPublicList(context: Context, yearMonth: String, page: Int) {
        // The month is recorded and the old error cleared before any reply arrives.
        _uiState.update { it.copy(isLoading = true, errorMessage = null, month = yearMonth) }
        viewModelScope.launch {
            try {
                val params = povertyParams(context) + mapOf("month" to yearMonth, "page" to "$page")
                val data = povertyResponse(
                    NetworkUtils.postForm("https://api.example/wysh/api/poverty_public_list.php", params, context, NetworkUtils.authHeaders(context))
                ).getAsJsonObject("data")
                val list = data.getAsJsonArray("list").map { it.asJsonObject }
                // If the reply has no pagination, this parses to null and the state's pagination
                // becomes null.
                val pagination = povertyGson.fromJson(data.get("pagination"), PovertyPublicPagination::class.java)
                // For example, 10 existing rows plus page 2 with 10 rows gives 20, while page 1
                // leaves only the new 10. The existing items are read when the reply arrives.
                _uiState.update { it.copy(items = if (page == 1) list else it.items + list, pagination = pagination, isLoading = false) }
            } catch (e: Exception) {
                Log.e(tag, "❌ 加载扶贫公示失败: ${e.message}")
                // On failure the rows already loaded are kept; only the loading flag and message
                // change.
                _uiState.update { it.copy(isLoading = false, errorMessage = e.message ?: "加载失败") }
            }
        }
    }

    fun loadMore(context: Context, month: String, page: Int) = loadPublicList(context, month, page)
}
