package com.velnoro.wysh.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.velnoro.wysh.ui.components.CustomButton
import com.velnoro.wysh.ui.design.DesignTokens
import com.velnoro.wysh.utils.UserManager
import kotlinx.coroutines.launch

/**
 * A top-level val creates this composable lambda once, instead of a new one on every
 * recomposition.
 */
private val bindPhoneTitle: @Composable () -> Unit = @Composable {
    Text(
        text = "绑定手机号",
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium
    )
}

private val bindPhoneBackIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回"
    )
}

/**
 * lineHeight 18.sp on 12.sp text gives 1.5x line spacing for the wrapped hint.
 */
private val bindPhoneHint: @Composable () -> Unit = @Composable {
    Text(
        text = "请输入您的手机号，以便在异地登录或重要操作时提供验证",
        fontSize = 12.sp,
        lineHeight = 18.sp
    )
}

/**
 * 绑定手机号：未绑定时输入手机号、图形验证码和短信验证码绑定；已绑定时向该手机号发验证码解绑
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BindPhoneScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val onNavigateBack: () -> Unit = { navController.popBackStack() }
    val currentBindedPhone = remember { UserManager.getPhone(context).orEmpty() }
    val phoneNumber = remember { mutableStateOf(currentBindedPhone) }
    val smsCode = remember { mutableStateOf("") }
    val operationMode = remember { mutableStateOf(if (currentBindedPhone.isEmpty()) "bind" else "unbind") }
    val errorMessage = remember { mutableStateOf("") }
    val isBinding = remember { mutableStateOf(false) }
    val isUnbinding = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(title = bindPhoneTitle, navigationIcon = { IconButton(onClick = onNavigateBack, content = bindPhoneBackIcon) })
        },
        containerColor = DesignTokens.Color.pageBackground
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(DesignTokens.Spacing.pageHorizontal),
            verticalArrangement = Arrangement.spacedBy(DesignTokens.Spacing.s)
        ) {
            bindPhoneHint()
            if (currentBindedPhone.isNotEmpty()) {
                Text("当前绑定：" + getPhoneBindingStatus(context), color = DesignTokens.Color.textPrimary)
                SmsVerificationFields(phoneNumber, smsCode, operationMode, errorMessage, phoneEditable = false)
                CustomButton(if (isUnbinding.value) "解绑中..." else "解绑手机号", onClick = {
                    errorMessage.value = ""
                    isUnbinding.value = true
                    scope.launch {
                        UnbindPhoneAction(context, currentBindedPhone, onNavigateBack, errorMessage, isUnbinding, smsCode, phoneNumber).unbindPhone()
                    }
                }, modifier = Modifier.fillMaxWidth(), enabled = !isUnbinding.value)
            } else {
                SmsVerificationFields(phoneNumber, smsCode, operationMode, errorMessage)
                CustomButton(if (isBinding.value) "绑定中..." else "确认绑定", onClick = {
                    errorMessage.value = ""
                    isBinding.value = true
                    scope.launch { bindPhoneSubmit(context, onNavigateBack, errorMessage, isBinding, phoneNumber, smsCode) }
                }, modifier = Modifier.fillMaxWidth(), enabled = !isBinding.value)
            }
            if (errorMessage.value.isNotEmpty()) Text(errorMessage.value, color = DesignTokens.Color.brandRed)
        }
    }
}
