/*
 * Submits a phone binding for the stored user and reports the outcome through caller-owned Compose
 * state.
 */
package com.velnoro.wysh.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velnoro.wysh.services.UserService
import com.velnoro.wysh.utils.UserManager

// Binds the entered phone number with its SMS code; always clears the binding flag when done.
internal suspend fun bindPhoneSubmit(
    context: Context,
    onNavigateBack: () -> Unit,
    errorMessage: MutableState<String>,
    isBinding: MutableState<Boolean>,
    phoneNumber: MutableState<String>,
    smsCode: MutableState<String>
) {
    try {
        // A missing id or token becomes an empty string, so both cases share the invalid-user
        // branch below.
        val userId = UserManager.getUserId(context) ?: ""
        val token = UserManager.getToken(context) ?: ""
        if (userId.isNotEmpty() && token.isNotEmpty()) {
            // The token is only checked for presence; it is not passed here.
            val response = UserService.updatePhoneWithSms(
                context, userId, phoneNumber.value, smsCode.value, "bind"
            )
            // A null response neither navigates nor sets an error message.
            if (response != null) onNavigateBack()
        } else errorMessage.value = "用户信息无效，请重新登录"
    } catch (e: Exception) { errorMessage.value = "网络错误：" + e.message }
    finally { isBinding.value = false }
}
