/*
 * Builds a banner load callback that records the outcome in Compose state: success sets the loaded
 * flag and a 100 dp height.
 */
package com.velnoro.wysh.ui.screens.home

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 广告加载回调
 */
internal fun floatingBottomLayerAdLoadCallback(
    isAdLoaded: MutableState<Boolean>,
    adHeight: MutableState<Dp>
): (Boolean, String?) -> Unit = { success, error ->
    if (success) {
        Log.i("HomeScreen", "📱 [Banner广告] 首页 - 广告加载成功")
        isAdLoaded.value = true
        adHeight.value = 100.dp
    } else {
        Log.w("HomeScreen", "📱 [Banner广告] 首页 - 广告加载失败: $error")
        // The height is left unchanged on failure.
        isAdLoaded.value = false
    }
}
