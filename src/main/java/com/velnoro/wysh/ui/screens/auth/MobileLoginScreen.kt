/*
 * Phone-number login with a picture code and an SMS code, laid out with the shared AuthForm and
 * AuthLinks. The phone, code, mode and error values are kept as MutableState objects, not
 * delegated properties, because SmsVerificationFields receives and writes those objects directly.
 * Submitting checks the phone with isValidPhoneNumber and requires a non-blank SMS code. It then
 * calls UserService.loginWithSms and handles the result the same way as password login.
 */
package com.velnoro.wysh.ui.screens.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.velnoro.wysh.services.UserService
import com.velnoro.wysh.ui.components.CustomButton
import com.velnoro.wysh.ui.screens.profile.SmsVerificationFields
import com.velnoro.wysh.ui.screens.profile.isValidPhoneNumber
import com.velnoro.wysh.utils.ToastUtils
import kotlinx.coroutines.launch

/**
 * 手机号登录：手机号、图形验证码和短信验证码
 */
@Composable
fun MobileLoginScreen(
    onLoginSuccess: () -> Unit,
    onNavigateToRegister: () -> Unit,
    onNavigateToPasswordLogin: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val phoneNumber = remember { mutableStateOf("") }
    val smsCode = remember { mutableStateOf("") }
    // The shared verification fields receive the mode value "login".
    val operationMode = remember { mutableStateOf("login") }
    val errorMessage = remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }

    AuthForm("手机号登录", errorMessage.value) {
        // Gets errorMessage too, so errors from the verification fields appear in the same line
        // under the form.
        SmsVerificationFields(phoneNumber, smsCode, operationMode, errorMessage)
        CustomButton(if (isLoading) "登录中..." else "登录", onClick = {
            if (!isValidPhoneNumber(phoneNumber.value) || smsCode.value.isBlank()) {
                errorMessage.value = "请输入正确的手机号和短信验证码"
                return@CustomButton
            }
            errorMessage.value = ""
            isLoading = true
            scope.launch {
                // Only the SMS code is trimmed; the phone number is sent as it passed validation.
                UserService.loginWithSms(context, phoneNumber.value, smsCode.value.trim())
                    .onSuccess {
                        ToastUtils.showSuccessToast(context, "登录成功")
                        onLoginSuccess()
                    }
                    .onFailure { errorMessage.value = it.message ?: "登录失败" }
                // Reset after either outcome, which re-enables the button and restores its label.
                isLoading = false
            }
        }, modifier = Modifier.fillMaxWidth(), enabled = !isLoading)
        AuthLinks("账号密码登录", onNavigateToPasswordLogin, onNavigateToRegister)
    }
}
