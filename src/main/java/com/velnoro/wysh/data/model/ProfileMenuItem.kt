package com.velnoro.wysh.data.model

/**
 * 个人中心菜单项
 */
data class ProfileMenuItem(
    val title: String,
    val onClick: () -> Unit
)
