/*
 * Logs whether the banner ad was shown, at info level on success and error level on failure.
 */
package com.velnoro.wysh.ui.screens.home

import android.util.Log

/**
 * BannerAdCard 显示回调
 */
internal val FloatingBottomLayerShowCallback: (Boolean) -> Unit = { success ->
    if (success) {
        Log.i("HomeScreen", "🎯 [Banner广告] 首页 - 广告展示成功")
    } else {
        Log.e("HomeScreen", "🎯 [Banner广告] 首页 - 广告展示失败")
    }
}
