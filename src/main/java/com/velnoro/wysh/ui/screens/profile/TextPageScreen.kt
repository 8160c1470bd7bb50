package com.velnoro.wysh.ui.screens.profile

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import com.velnoro.wysh.services.UserService
import com.velnoro.wysh.ui.components.TopAppBarWithBack
import com.velnoro.wysh.ui.design.DesignTokens

/**
 * 隐私政策、用户协议、联系我们：显示服务器上 type 对应的文字
 */
@Composable
fun TextPageScreen(navController: NavController, title: String, type: String) {
    val context = LocalContext.current
    var content by remember { mutableStateOf("加载中...") }
    LaunchedEffect(type) {
        content = UserService.request(context, "text.php", mapOf("type" to type))
            .fold({ it.asString }, { it.message ?: "加载失败" })
    }
    Scaffold(topBar = { TopAppBarWithBack(title, { navController.popBackStack() }) }) { padding ->
        Text(
            content,
            color = DesignTokens.Color.textSecondary,
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())
                .padding(DesignTokens.Spacing.pageHorizontal)
        )
    }
}
