/*
 * Runs a cache clear, shows a success or error toast, and on success refreshes cacheSize with a
 * recomputed value.
 */
package com.velnoro.wysh.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velnoro.wysh.utils.ToastUtils

/**
 * 清除缓存和刷新
 */
internal suspend fun clearCacheAndRefresh(
    context: Context,
    cacheSize: MutableState<String>,
    isClearing: MutableState<Boolean>,
) {
    try {
        val success = clearCache(context)
        if (success) {
            ToastUtils.showSuccessToast(context, "缓存清理成功")
            // 重新计算缓存大小
            cacheSize.value = calculateCacheSize(context)
        } else {
            ToastUtils.showErrorToast(context, "缓存清理失败")
        }
    } catch (e: Exception) {
        ToastUtils.showErrorToast(context, "缓存清理出错: ${e.message}")
    } finally {
        // Runs on success, on failure and on exception alike, so the clearing flag cannot stay set
        // after this returns.
        isClearing.value = false
    }
}
