/*
 * Holds the fixed composable pieces of an avatar-editing screen as file-private lambda values: a
 * title, a back-arrow icon, four button labels, and the title and message of an image-source
 * dialog. Each value is built once at file level, so every use gets the same lambda object. Label
 * values take RowScope as receiver to match the row-shaped content slot of Material3 buttons; the
 * rest are plain no-argument slots.
 */
package com.velnoro.wysh.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private val editAvatarTitle: @Composable () -> Unit = @Composable {
    Text(
        text = "编辑头像",
        color = Color.Black,
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium
    )
}

/**
 * A black tint overrides the content color the icon would otherwise inherit.
 */
private val editAvatarBackIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回",
        tint = Color.Black
    )
}

private val saveButtonLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(
        text = "保存",
        color = Color(0xFF007AFF),
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium
    )
}

private val cameraButtonLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("拍照", color = Color(0xFF007AFF))
}

private val galleryButtonLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("相册", color = Color(0xFF007AFF))
}

/**
 * Shares its gray with the dialog message, setting cancel apart from the color used by the save,
 * camera and gallery labels.
 */
private val cancelButtonLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("取消", color = Color(0xFF666666))
}

private val imageSourceDialogTitle: @Composable () -> Unit = @Composable {
    Text("选择图片来源", fontSize = 18.sp, fontWeight = FontWeight.Medium)
}

private val imageSourceDialogMessage: @Composable () -> Unit = @Composable {
    Text(
        "请选择获取头像的方式",
        fontSize = 14.sp,
        color = Color(0xFF666666)
    )
}
