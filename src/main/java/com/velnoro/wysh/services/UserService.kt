/*
 * Posts form requests to one API base and turns each reply into a Kotlin Result: code 200 yields
 * the data element, and anything else yields a failure carrying a message. The login calls save
 * the returned user through UserManager on success. The phone update shows its own toasts and
 * reduces the result to a nullable value. parse logs every failure with the endpoint name, so
 * callers only have to display it.
 */
package com.velnoro.wysh.services

import android.content.Context
import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import com.velnoro.wysh.utils.NetworkResult
import com.velnoro.wysh.utils.NetworkUtils
import com.velnoro.wysh.utils.ToastUtils
import com.velnoro.wysh.utils.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 用户相关接口：登录、图形验证码、手机号绑定
 */
object UserService {
    private const val TAG = "UserService"
    private const val API = "https://api.example/wysh/api/"

    /**
     * 表单请求；成功时是服务器的 data，失败时的消息是服务器的 message。
     * 结果在主线程交回，调用方接着更新界面、提示和跳转。
     */
    suspend fun request(context: Context, name: String, params: Map<String, String>): Result<JsonElement> {
        val headers = NetworkUtils.authHeaders(context)
        val result = NetworkUtils.postForm(API + name, params, context, headers)
        return withContext(Dispatchers.Main) { parse(name, result) }
    }

    private fun parse(name: String, result: NetworkResult): Result<JsonElement> {
        return when (result) {
            is NetworkResult.Success -> try {
                val body = JsonParser.parseString(result.data).asJsonObject
                // A code other than 200, or no code at all, falls to the else branch. A missing
                // data field still succeeds with JsonNull, while a JSON null code or message
                // throws and lands in the catch below.
                if (body.get("code")?.asInt == 200) Result.success(body.get("data") ?: JsonNull.INSTANCE)
                else Result.failure(Exception(body.get("message")?.asString ?: "请求失败"))
            } catch (e: Exception) {
                // Covers bodies that are not a JSON object and fields of the wrong type, and keeps
                // the raw error text out of the message.
                Result.failure(Exception("服务器返回异常"))
            }
            is NetworkResult.Error -> Result.failure(Exception(result.message))
            is NetworkResult.Exception -> Result.failure(Exception("网络错误：" + result.exception.message))
        }.onFailure { Log.e(TAG, "❌ $name: ${it.message}") }
    }

    /**
     * saveUser runs only on success and expects data to be a JSON object.
     */
    suspend fun login(context: Context, account: String, password: String): Result<JsonElement> =
        request(context, "login.php", mapOf("account" to account, "password" to password)).onSuccess { saveUser(context, it) }

    suspend fun loginWithSms(context: Context, phone: String, smsCode: String): Result<JsonElement> =
        request(context, "sms_login.php", mapOf("phone" to phone, "sms_code" to smsCode)).onSuccess { saveUser(context, it) }

    /** 图形验证码：data 里有 session_id 和 base64 的 PNG image */
    suspend fun getCaptcha(context: Context): Result<JsonElement> = request(context, "captcha.php", emptyMap())

    /**
     * 凭短信验证码绑定（mode bind）或解绑（mode unbind）手机号；成功时更新本地手机号并返回服务器的 data，
     * 失败时提示服务器的消息并返回 null
     */
    suspend fun updatePhoneWithSms(context: Context, userId: String, phone: String, smsCode: String, mode: String): JsonElement? =
        request(context, "update_phone.php", mapOf("user_id" to userId, "phone" to phone, "sms_code" to smsCode, "mode" to mode))
            .onSuccess {
                // A missing phone field stores an empty string.
                UserManager.updatePhone(context, it.asJsonObject.get("phone")?.asString.orEmpty())
                // Any mode other than bind gets the unbind message.
                ToastUtils.showSuccessToast(context, if (mode == "bind") "手机号绑定成功" else "手机号已解绑")
            }
            .onFailure { ToastUtils.showErrorToast(context, it.message ?: "操作失败") }
            .getOrNull()

    private fun saveUser(context: Context, data: JsonElement) {
        val user = data.asJsonObject
        // Treats a JSON null like a missing key, so optional fields become Kotlin null while
        // user_id and token fall back to empty strings.
        fun text(key: String) = user.get(key)?.takeIf { !it.isJsonNull }?.asString
        UserManager.saveUser(
            context, text("user_id") ?: "", text("token") ?: "", text("nickname"), text("phone"),
            user.get("role")?.asInt ?: 0, text("avatar")
        )
        Log.i(TAG, "✅ 登录成功: ${text("user_id")}")
    }
}
