package com.velnoro.wysh.ui.screens.profile

import android.content.Context
import com.velnoro.wysh.utils.UserManager
import java.util.Locale

/** 昵称，没有时显示未设置 */
fun getDisplayName(context: Context): String =
    UserManager.getNickname(context)?.takeIf { it.isNotBlank() } ?: "未设置昵称"

/** 已绑定时显示打码的手机号，如 138****0001 */
fun getPhoneBindingStatus(context: Context): String {
    val phone = UserManager.getPhone(context).orEmpty()
    return if (phone.length == 11) phone.take(3) + "****" + phone.takeLast(4) else phone.ifEmpty { "未绑定" }
}

/** 登录信息里没有邮箱，邮箱绑定页也不在本应用中，所以总是未绑定 */
fun getEmailBindingStatus(context: Context): String = "未绑定"

/** 删除缓存目录下的全部内容 */
fun clearCache(context: Context): Boolean =
    context.cacheDir.listFiles().orEmpty().map { it.deleteRecursively() }.all { it }

/** 缓存目录下文件的总大小，如 0 B、2.0 KB、1.5 MB */
fun calculateCacheSize(context: Context): String {
    val bytes = context.cacheDir.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
    return when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
        else -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0))
    }
}
