/*
 * Builds a feed ad load callback that sets the loaded flag when loading succeeds.
 */
package com.velnoro.wysh.ui.screens.home

import android.util.Log
import androidx.compose.runtime.MutableState

/**
 * 信息流广告加载回调（ScrollableContentSection 使用）
 */
internal fun scrollableFeedAdLoadCallback(
    isFeedAdLoaded: MutableState<Boolean>
): (Boolean) -> Unit = { success ->
    if (success) {
        isFeedAdLoaded.value = true
        Log.i("HomeScreen", "📱 [信息流广告] 精选页面广告加载成功")
    } else {
        // Failure only logs, so an earlier true flag is not reset.
        Log.w("HomeScreen", "📱 [信息流广告] 精选页面广告加载失败")
    }
}
