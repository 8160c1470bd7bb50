package com.velnoro.wysh.ui.screens.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * A top-level val creates this composable lambda once, instead of a new one on every
 * recomposition.
 */
private val `lambda-1`: @Composable () -> Unit = @Composable {
    Text(
        text = "绑定手机号",
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium
    )
}

private val `lambda-2`: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回"
    )
}

/**
 * lineHeight 18.sp on 12.sp text gives 1.5x line spacing for the wrapped hint.
 */
private val `lambda-3`: @Composable () -> Unit = @Composable {
    Text(
        text = "请输入您的手机号，以便在异地登录或重要操作时提供验证",
        fontSize = 12.sp,
        lineHeight = 18.sp
    )
}
