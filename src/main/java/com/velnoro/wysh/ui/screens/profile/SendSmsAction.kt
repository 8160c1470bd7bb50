/*
 * Handles a tap on the send-code control. It checks the phone number and the picture captcha,
 * marks sending, and launches sendSmsCode in the given scope. All state lives in MutableState
 * holders, so the same holders can drive SmsButtonLabel.
 */
package com.velnoro.wysh.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velnoro.wysh.utils.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SendSmsAction(
    private val coroutineScope: CoroutineScope,
    private val phoneNumber: MutableState<String>,
    private val captchaCode: MutableState<String>,
    private val isSendingSms: MutableState<Boolean>,
    private val context: Context,
    private val captchaSessionId: MutableState<String>,
    private val operationMode: MutableState<String>,
    private val smsCountdown: MutableState<Int>,
    private val errorMessage: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Stops before any network call when either check fails. An empty captcha alone is enough
        // to reject.
        if (!isValidPhoneNumber(phoneNumber.value) || captchaCode.value.isEmpty()) {
            errorMessage.value = "请先输入正确的手机号和图形验证码"
            return
        }
        
        // Set before launching so the label shows progress at once. Only the onSuccess or onError
        // callbacks clear it.
        isSendingSms.value = true
        
        coroutineScope.launch {
            // Holder values are read when the coroutine runs. Success starts a 60-second countdown
            // and shows a toast, and an error goes to errorMessage.
            sendSmsCode(
                context, 
                phoneNumber.value,
                captchaCode.value,
                captchaSessionId.value, 
                operationMode.value, 
                onSuccess = {
                    isSendingSms.value = false
                    smsCountdown.value = 60 // 60秒倒计时
                    
                    // 显示短信发送成功提示
                    ToastUtils.showSuccessToast(context, "验证码已发送")
                },
                onError = { error ->
                    isSendingSms.value = false
                    errorMessage.value = error
                }
            )
        }
    }
}
