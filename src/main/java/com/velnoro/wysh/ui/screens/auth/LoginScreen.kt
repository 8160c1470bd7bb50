/*
 * Account-and-password login screen. It keeps the input, error and loading state and checks both
 * fields locally. It then calls UserService.login in a coroutine. Success shows a toast and calls
 * onLoginSuccess; failure puts the exception message under the form. AuthForm and AuthLinks are
 * internal layout pieces that the mobile login screen also uses.
 */
package com.velnoro.wysh.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.velnoro.wysh.services.UserService
import com.velnoro.wysh.ui.components.CustomButton
import com.velnoro.wysh.ui.components.CustomTextField
import com.velnoro.wysh.ui.design.DesignTokens
import com.velnoro.wysh.utils.ToastUtils
import kotlinx.coroutines.launch

/**
 * 账号密码登录
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onNavigateToRegister: () -> Unit,
    onNavigateToMobileLogin: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var account by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf("") }
    // Drives both the button label and its enabled flag, so a second tap cannot start another
    // login while one is running.
    var isLoading by remember { mutableStateOf(false) }

    AuthForm("账号登录", errorMessage) {
        CustomTextField(account, { account = it }, "账号", "请输入账号")
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("密码") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        CustomButton(if (isLoading) "登录中..." else "登录", onClick = {
            if (account.isBlank() || password.isEmpty()) {
                // return@CustomButton leaves only the click lambda; no request starts.
                errorMessage = "请输入账号和密码"
                return@CustomButton
            }
            errorMessage = ""
            isLoading = true
            scope.launch {
                // login returns a Result; onFailure shows the throwable's message, or "登录失败" when
                // it has none.
                UserService.login(context, account.trim(), password)
                    .onSuccess {
                        ToastUtils.showSuccessToast(context, "登录成功")
                        onLoginSuccess()
                    }
                    .onFailure { errorMessage = it.message ?: "登录失败" }
                // Reset after either outcome; on success onLoginSuccess has already run by this
                // point.
                isLoading = false
            }
        }, modifier = Modifier.fillMaxWidth(), enabled = !isLoading)
        AuthLinks("手机号登录", onNavigateToMobileLogin, onNavigateToRegister)
    }
}

/** 登录页的标题、输入区和错误提示 */
@Composable
internal fun AuthForm(title: String, errorMessage: String, content: @Composable ColumnScope.() -> Unit) {
    // The column scrolls, so the fields and links stay reachable when the content is taller than
    // the screen.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.spacedBy(DesignTokens.Spacing.m)
    ) {
        Text(title, fontSize = DesignTokens.Typography.title, fontWeight = FontWeight.Bold, color = DesignTokens.Color.textPrimary)
        content()
        // The error line is composed only when non-empty, so spacedBy adds no gap for it.
        if (errorMessage.isNotEmpty()) Text(errorMessage, color = DesignTokens.Color.brandRed)
    }
}

/** 切换登录方式和注册的链接 */
@Composable
internal fun AuthLinks(switchLabel: String, onSwitch: () -> Unit, onNavigateToRegister: () -> Unit) {
    // SpaceBetween puts the switch link at the start and the register link at the end.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        TextButton(onClick = onSwitch) { Text(switchLabel) }
        TextButton(onClick = onNavigateToRegister) { Text("注册账号") }
    }
}
