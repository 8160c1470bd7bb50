/*
 * Covers two flows for the subsidy feature: submitting an application with attached documents, and
 * paging through the user's own applications. Each flow has its own StateFlow. submit replaces
 * formState with a fresh object, while loadApplications copies and updates listState. Both pass
 * server replies to povertyResponse, which turns every failure or non-200 code into an exception
 * that the caller catches and stores as errorMessage. povertyGson, povertyParams and
 * povertyResponse are also used by the public list view model.
 */
package com.velnoro.wysh.ui.screens.poverty

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velnoro.wysh.data.model.PovertyApplication
import com.velnoro.wysh.utils.NetworkResult
import com.velnoro.wysh.utils.NetworkUtils
import com.velnoro.wysh.utils.UserManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Gson fills this from the reply's pagination object; page is the page the server just returned.
 */
data class PovertyListPagination(val page: Int = 1, val hasNext: Boolean = false)

/**
 * 申请记录列表UI状态
 */
data class PovertyListUiState(
    val applications: List<PovertyApplication> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val pagination: PovertyListPagination? = null
)

/**
 * 困难补助：提交申请（附证明资料）和分页加载本人申请记录
 */
class PovertyViewModel : ViewModel() {
    private val tag = "PovertyViewModel"
    /**
     * Form state is always replaced whole, so a new value carries no leftover flags or messages
     * from earlier ones.
     */
    private val _formState = MutableStateFlow(PovertyFormUiState())
    val formState: StateFlow<PovertyFormUiState> = _formState
    private val _listState = MutableStateFlow(PovertyListUiState())
    val listState: StateFlow<PovertyListUiState> = _listState

    fun submit(
        context: Context,
        monthly: String,
        realname: String,
        mobile: String,
        guanqu: String,
        zhiwu: String,
        cardid: String,
        address: String,
        bankaddr: String,
        bankno: String,
        referrerName: String,
        referrerPhone: String,
        documentUris: List<Uri>
    ) {
        // Starting a submission clears any earlier success or error.
        _formState.value = PovertyFormUiState(isSubmitting = true)
        viewModelScope.launch {
            // The value of either the try or the catch becomes the new form state.
            _formState.value = try {
                // A missing user id is sent as an empty string, and referrerName is sent under the
                // key "referrer".
                val fields = mapOf(
                    "user_id" to (UserManager.getUserId(context) ?: ""), "monthly" to monthly, "realname" to realname,
                    "mobile" to mobile, "guanqu" to guanqu, "zhiwu" to zhiwu, "cardid" to cardid, "address" to address,
                    "bankaddr" to bankaddr, "bankno" to bankno, "referrer" to referrerName, "referrerPhone" to referrerPhone
                )
                // Files are keyed document0, document1 and so on, by list order. The name falls
                // back to that key and the type to application/octet-stream. A stream that cannot
                // be opened throws, and the catch turns that into an error state.
                val files = documentUris.mapIndexed { i, uri ->
                    "document$i" to NetworkUtils.FileUploadData(
                        uri.lastPathSegment ?: "document$i",
                        context.contentResolver.getType(uri) ?: "application/octet-stream",
                        context.contentResolver.openInputStream(uri) ?: error("无法读取证明资料")
                    )
                }.toMap()
                // Any non-200 reply throws here, so the success state is reached only on code 200.
                val body = povertyResponse(NetworkUtils.uploadFileWithAuth(context, "https://api.example/wysh/api/poverty_submit.php", fields, files))
                Log.d(tag, "✅ 申请提交成功")
                // The success message is null when the reply has no message field.
                PovertyFormUiState(isSubmitSuccess = true, successMessage = body.get("message")?.asString)
            } catch (e: Exception) {
                Log.e(tag, "❌ 申请提交失败: ${e.message}")
                PovertyFormUiState(errorMessage = e.message ?: "提交失败")
            }
        }
    }

    /**
     * Restores the idle form state: not submitting, no result, no message.
     */
    fun resetSubmitState() {
        _formState.value = PovertyFormUiState()
    }

    /** 第 1 页替换列表，之后的页追加 */
    fun loadApplications(context: Context, page: Int) {
        // The old error is cleared and the existing applications stay visible while loading.
        _listState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                val data = povertyResponse(
                    NetworkUtils.postForm("https://api.example/wysh/api/poverty_list.php", povertyParams(context) + ("page" to "$page"), context, NetworkUtils.authHeaders(context))
                ).getAsJsonObject("data")
                // A null or missing list throws here and becomes an error state.
                val list = povertyGson.fromJson(data.get("list"), Array<PovertyApplication>::class.java).toList()
                val pagination = povertyGson.fromJson(data.get("pagination"), PovertyListPagination::class.java)
                // Page 1 replaces the applications; any other page appends to them as they stand
                // when the reply arrives.
                _listState.update { it.copy(applications = if (page == 1) list else it.applications + list, pagination = pagination, isLoading = false) }
            } catch (e: Exception) {
                Log.e(tag, "❌ 加载申请记录失败: ${e.message}")
                _listState.update { it.copy(isLoading = false, errorMessage = e.message ?: "加载失败") }
            }
        }
    }

    /**
     * Requests the page after the last one the server reported, or page 2 if nothing has loaded
     * yet. For example, pagination.page 3 requests page 4.
     */
    fun loadMore(context: Context) = loadApplications(context, (_listState.value.pagination?.page ?: 1) + 1)
}

internal val povertyGson = Gson()

/**
 * A missing user id is sent as an empty string.
 */
internal fun povertyParams(context: Context) = mapOf("user_id" to (UserManager.getUserId(context) ?: ""))

/** 服务器返回 code 200 时为响应体，否则抛出带服务器消息的异常 */
internal fun povertyResponse(result: NetworkResult): JsonObject {
    // A Success whose body is not a JSON object fails with a parse message, an Error fails with
    // its own message, and an Exception fails with fixed network text.
    val body = when (result) {
        is NetworkResult.Success -> runCatching { JsonParser.parseString(result.data).asJsonObject }.getOrNull() ?: error("数据解析失败")
        is NetworkResult.Error -> error(result.message)
        is NetworkResult.Exception -> error("网络异常，请稍后重试")
    }
    // A missing code counts as a failure, and a missing message falls back to a generic one.
    if (body.get("code")?.asInt != 200) error(body.get("message")?.asString ?: "请求失败")
    return body
}
