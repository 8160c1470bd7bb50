/*
 * Logs whether the feed ad was shown, at info level on success and error level on failure.
 */
package com.velnoro.wysh.ui.screens.home

import android.util.Log

/**
 * 信息流广告显示回调（ScrollableContentSection 使用）
 */
internal val ScrollableFeedAdShowCallback: (Boolean) -> Unit = { success ->
    if (success) {
        Log.i("HomeScreen", "🎯 [信息流广告] 精选页面广告展示成功")
    } else {
        Log.e("HomeScreen", "🎯 [信息流广告] 精选页面广告展示失败")
    }
}
