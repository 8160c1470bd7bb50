package com.velnoro.wysh.ui.screens.profile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.velnoro.wysh.ui.components.CustomButton
import com.velnoro.wysh.ui.design.DesignTokens
import com.velnoro.wysh.ui.navigation.NavigationManager
import com.velnoro.wysh.utils.VersionUpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 个人设置：账号信息、通知开关、清除缓存、协议页面、检查更新和退出登录
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PersonalSettingsScreen(navController: NavController, navigationManager: NavigationManager) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // NavigationManager.logout 在请求返回的线程上接着提示和跳转，所以在主线程的作用域里启动
    val logoutScope = rememberCoroutineScope { Dispatchers.Main }
    val currentNickname = remember { mutableStateOf(getDisplayName(context)) }
    val currentPhone = remember { mutableStateOf(getPhoneBindingStatus(context)) }
    val currentEmail = remember { mutableStateOf(getEmailBindingStatus(context)) }
    val cacheSize = remember { mutableStateOf(calculateCacheSize(context)) }
    val isClearing = remember { mutableStateOf(false) }
    val pushNotificationEnabled = remember { mutableStateOf(true) }
    val systemMessageEnabled = remember { mutableStateOf(true) }
    val showNotificationDialog = remember { mutableStateOf(false) }
    val notificationDialogType = remember { mutableStateOf("") }
    val notificationDialogAction = remember { mutableStateOf("") }
    val showLogoutDialog = remember { mutableStateOf(false) }
    val versionUpdateManager = remember { VersionUpdateManager(context) }
    val navigateToPrivacyPolicy = remember { NavigatePrivacyPolicy(navigationManager) }
    val navigateToUserAgreement = remember { NavigateUserAgreement(navigationManager) }
    val navigateToContactUs = remember { NavigateContactUs(navigationManager) }
    val checkVersionUpdate = remember { CheckVersionUpdate(context, versionUpdateManager) }
    // 在 lambda 里调用：Compose 编译器不为实现 @Composable 函数类型的类生成 Function2 的桥接方法
    val navIcon = remember { SettingsScreenNavIcon(navController) }
    setupDisposeEffect(context, currentNickname, currentPhone, currentEmail)
    BackHandler(onBack = createPopBackHandler(navController))

    val onItemClick: (SettingsItem) -> Unit = { item ->
        when (item.id) {
            "phone" -> navController.navigate("bind_phone")
            "push", "system" -> {
                val enabled = if (item.id == "push") pushNotificationEnabled else systemMessageEnabled
                notificationDialogType.value = item.title
                notificationDialogAction.value = if (enabled.value) "关闭" else "开启"
                showNotificationDialog.value = true
            }
            "cache" -> if (!isClearing.value) {
                isClearing.value = true
                scope.launch { clearCacheAndRefresh(context, cacheSize, isClearing) }
            }
            "privacy" -> navigateToPrivacyPolicy()
            "agreement" -> navigateToUserAgreement()
            "contact" -> navigateToContactUs()
            "update" -> checkVersionUpdate()
        }
    }
    val onOff: (Boolean) -> String = { if (it) "已开启" else "已关闭" }
    val items = listOf(
        SettingsItem("nickname", "昵称", currentNickname.value),
        SettingsItem("phone", "手机号", currentPhone.value),
        SettingsItem("email", "邮箱", currentEmail.value),
        SettingsItem("push", "推送通知", onOff(pushNotificationEnabled.value)),
        SettingsItem("system", "系统消息", onOff(systemMessageEnabled.value)),
        SettingsItem("cache", "清除缓存", if (isClearing.value) "清理中..." else cacheSize.value),
        SettingsItem("privacy", "隐私政策"),
        SettingsItem("agreement", "用户协议"),
        SettingsItem("contact", "联系我们"),
        SettingsItem("update", "检查更新")
    )

    Scaffold(
        topBar = { CenterAlignedTopAppBar(title = { Text("设置") }, navigationIcon = { navIcon() }) },
        containerColor = DesignTokens.Color.pageBackground
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            Column(Modifier.fillMaxWidth().background(DesignTokens.Color.cardBackground)) {
                items.forEach { item ->
                    Row(Modifier.fillMaxWidth().clickable(onClick = createItemClickHandler(onItemClick, item)).padding(16.dp)) {
                        Text(item.title, color = DesignTokens.Color.textPrimary, modifier = Modifier.weight(1f))
                        Text(item.value, color = DesignTokens.Color.textTertiary)
                    }
                    HorizontalDivider(color = DesignTokens.Color.divider)
                }
            }
            CustomButton("退出登录", onClick = { showLogoutDialog.value = true }, modifier = Modifier.fillMaxWidth().padding(16.dp))
        }
    }

    if (showNotificationDialog.value) {
        val onDismiss = createDismissNotificationHandler(showNotificationDialog)
        AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text(notificationDialogType.value) },
            text = { Text("确定要${notificationDialogAction.value}${notificationDialogType.value}吗？") },
            confirmButton = {
                TextButton(onClick = createNotificationConfirmHandler(
                    context, showNotificationDialog, notificationDialogType, notificationDialogAction,
                    pushNotificationEnabled, systemMessageEnabled
                )) { NotificationConfirmLabel(notificationDialogAction) }
            },
            dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
        )
    }
    if (showLogoutDialog.value) {
        val onDismiss = createDismissLogoutHandler(showLogoutDialog)
        AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text("退出登录") },
            text = { Text("确定要退出登录吗？") },
            confirmButton = {
                TextButton(onClick = createLogoutHandler(logoutScope, showLogoutDialog, navigationManager)) { Text("退出", color = DesignTokens.Color.brandRed) }
            },
            dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
        )
    }
}
