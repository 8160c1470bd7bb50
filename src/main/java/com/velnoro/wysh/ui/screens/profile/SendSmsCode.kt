package com.velnoro.wysh.ui.screens.profile

import android.content.Context
import com.velnoro.wysh.services.UserService

/** 中国大陆手机号：1 开头，第二位 3-9，共 11 位 */
fun isValidPhoneNumber(phone: String): Boolean = Regex("^1[3-9]\\d{9}$").matches(phone)

/**
 * 凭图形验证码请求短信验证码；operationMode 是 login、bind 或 unbind
 */
suspend fun sendSmsCode(
    context: Context,
    phone: String,
    captchaCode: String,
    captchaSessionId: String,
    operationMode: String,
    onSuccess: () -> Unit,
    onError: (String) -> Unit
) {
    UserService.request(
        context, "send_sms.php",
        mapOf("phone" to phone, "captcha_code" to captchaCode, "session_id" to captchaSessionId, "mode" to operationMode)
    ).onSuccess { onSuccess() }.onFailure { onError(it.message ?: "验证码发送失败") }
}
