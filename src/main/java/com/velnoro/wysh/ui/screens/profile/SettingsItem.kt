package com.velnoro.wysh.ui.screens.profile

/**
 * 设置页的一行：id 区分是哪一项，title 和 value 是这一行显示的文字
 */
data class SettingsItem(
    val id: String,
    val title: String,
    val value: String = ""
)
