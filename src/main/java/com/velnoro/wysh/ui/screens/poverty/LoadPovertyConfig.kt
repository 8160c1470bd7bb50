/*
 * Fetches the poverty configuration for the current user from the server and stores it in a
 * Compose state holder. Both overloads follow the same path: add a token header only if a token
 * exists, post user_id as a form, parse the body as PovertyConfigResponse, and assign its data.
 * They differ in endpoint and in whether the state may hold null.
 */
package com.velnoro.wysh.ui.screens.poverty

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velnoro.wysh.data.model.PovertyConfigData
import com.velnoro.wysh.data.model.PovertyConfigResponse
import com.velnoro.wysh.utils.NetworkResult
import com.velnoro.wysh.utils.NetworkUtils
import com.velnoro.wysh.utils.UserManager

suspend fun loadPovertyConfig(context: Context, config: MutableState<PovertyConfigData>) {
    try {
        val token = UserManager.getToken(context)
        val headers = if (!token.isNullOrEmpty()) mapOf("token" to token) else emptyMap()
        // With no stored user id, "0" is sent as user_id.
        val userId = UserManager.getUserId(context) ?: "0"
        val data = mapOf("user_id" to userId)
        val result = NetworkUtils.postForm("https://api.example/wysh/api/poverty_config.php", data, context, headers)

        if (result is NetworkResult.Success) {
            val response = NetworkUtils.parseJson(result.data, PovertyConfigResponse::class.java)
            // An unparseable body or null data leaves the previous config value in place.
            response?.data?.let { config.value = it }
        }
    } catch (e: Exception) {
        // 错误静默
    }
}

/**
 * Both overloads erase to the same JVM signature, so this one needs a distinct JVM name.
 */
@JvmName("loadPovertyConfigOrNull")
internal suspend fun loadPovertyConfig(context: Context, config: MutableState<PovertyConfigData?>) {
    try {
        val token = UserManager.getToken(context)
        val headers = mutableMapOf<String, String>()
        // A null or empty token is left out of the headers rather than sent blank.
        if (!token.isNullOrEmpty()) {
            headers["token"] = token
        }
        
        val userId = UserManager.getUserId(context) ?: "0"
        val data = mapOf("user_id" to userId)
        
        val result = NetworkUtils.postForm("https://app-server.example/api/poverty_config.php", data, context, headers)
        
        // Non-success results are ignored, so the state keeps its old value.
        when (result) {
            is NetworkResult.Success -> {
                val response = NetworkUtils.parseJson(result.data, PovertyConfigResponse::class.java)
                response?.data?.let { config.value = it }
            }
            else -> {}
        }
    } catch (e: Exception) {
        // A failed config load leaves the current config unchanged
    }
}
