package com.velnoro.wysh.utils

import com.google.gson.JsonParser

/**
 * 网络请求结果：Success 带响应体，Error 带 HTTP 状态码和消息，Exception 带异常
 */
sealed class NetworkResult {
    data class Success(val data: String) : NetworkResult()
    data class Error(val code: Int, val message: String, val body: String? = null) : NetworkResult() {
        /** 服务器 JSON 的 message 字段，没有时用 message */
        fun parseApiErrorMessage(): String = try {
            JsonParser.parseString(body ?: "").asJsonObject.get("message")?.asString ?: message
        } catch (e: kotlin.Exception) {
            message
        }
    }
    data class Exception(val exception: Throwable) : NetworkResult()
}
