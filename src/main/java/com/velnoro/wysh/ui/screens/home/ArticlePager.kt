/*
 * Loads articles one page at a time into Compose state that both the home and featured screens
 * observe. requestHomeData posts a form and returns the data field only on code 200, showing a
 * toast otherwise. loadNext asks for page + 1, appends the parsed list and advances page only when
 * data came back, so after a failed request the next call retries the same page.
 */
package com.velnoro.wysh.ui.screens.home

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.velnoro.wysh.data.model.ArticleItem
import com.velnoro.wysh.utils.NetworkResult
import com.velnoro.wysh.utils.NetworkUtils
import com.velnoro.wysh.utils.ToastUtils

/**
 * 文章分页：首页和精选共用，按页码向服务器取下一页
 */
internal class ArticlePager {
    /**
     * This is a snapshot list, so appending a page recomposes the lazy lists that show it.
     */
    val articles = mutableStateListOf<ArticleItem>()
    var isLoading by mutableStateOf(false)
        private set
    var hasMore by mutableStateOf(true)
        private set
    private var page = 0

    suspend fun loadNext(context: Context) {
        // This guard stops a second request while one is in flight, and stops all requests once
        // the server reports no more pages.
        if (isLoading || !hasMore) return
        isLoading = true
        val data = requestHomeData(context, "http://api.example/wysh/api/article_list.php", mapOf("page" to "${page + 1}"))
        if (data != null) {
            val obj = data.asJsonObject
            // If parsing yields null, nothing is appended, but page still advances.
            articles += NetworkUtils.parseJson(obj["list"].toString(), Array<ArticleItem>::class.java).orEmpty()
            hasMore = obj["hasMore"].asBoolean
            page++
            Log.d("HomeScreen", "📄 第${page}页加载完成，共${articles.size}篇")
        }
        isLoading = false
    }
}

/** 请求接口：code 为 200 时返回 data，否则提示服务器的消息并返回 null */
internal suspend fun requestHomeData(context: Context, url: String, params: Map<String, String>): JsonElement? {
    val result = NetworkUtils.postForm(url, params, context)
    val body = (result as? NetworkResult.Success)?.let { JsonParser.parseString(it.data).asJsonObject }
    // Only code 200 returns data. A Success with any other code, an Error, or an Exception all
    // fall through to the toast.
    if (body?.get("code")?.asInt == 200) return body["data"]
    // The message comes from the server body first, then from the Error result, then from fixed
    // network text.
    val message = body?.get("message")?.asString ?: (result as? NetworkResult.Error)?.message ?: "网络异常，请稍后重试"
    Log.e("HomeScreen", "❌ 请求失败 $url: $message")
    ToastUtils.showErrorToast(context, message)
    return null
}
