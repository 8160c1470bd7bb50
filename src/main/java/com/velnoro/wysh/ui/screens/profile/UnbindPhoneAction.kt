/*
 * Unbinds the account's current phone using the entered SMS code. It reads the user ID and token
 * from UserManager, then calls UserService.updatePhoneWithSms in "unbind" mode. Being suspend, it
 * must run in a coroutine, and the finally block clears isUnbinding on every exit path.
 */
package com.velnoro.wysh.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velnoro.wysh.services.UserService
import com.velnoro.wysh.utils.UserManager

class UnbindPhoneAction(
    private val context: Context,
    private val currentBindedPhone: String,
    private val onNavigateBack: () -> Unit,
    private val errorMessage: MutableState<String>,
    private val isUnbinding: MutableState<Boolean>,
    private val smsCode: MutableState<String>,
    private val phoneNumber: MutableState<String>
) {
    suspend fun unbindPhone() {
        try {
            // 获取用户ID
            val userId = UserManager.getUserId(context) ?: ""
            // 获取令牌
            val token = UserManager.getToken(context) ?: ""
            
            if (userId.isNotEmpty() && token.isNotEmpty()) {
                // 调用解绑API
                val response = UserService.updatePhoneWithSms(
                    context, 
                    userId, 
                    currentBindedPhone, 
                    smsCode.value, 
                    "unbind"
                )
                // A null response clears nothing and sets no error, so the form stays as it is.
                if (response != null) {
                    // 解绑成功，清空相关信息
                    phoneNumber.value = ""
                    smsCode.value = ""
                    // 解绑成功后返回上一页
                    onNavigateBack()
                }
            } else {
                errorMessage.value = "用户信息无效，请重新登录"
                isUnbinding.value = false
            }
        } catch (e: Exception) {
            // Any exception, including one from UserManager, is shown with its message. A null
            // message appears as "null".
            errorMessage.value = "网络错误：${e.message}"
        } finally {
            isUnbinding.value = false
        }
    }
}
