/*
 * Only writes a debug log entry for a banner ad click.
 */
package com.velnoro.wysh.ui.screens.home

import android.util.Log

/**
 * 日志记录 banner 广告点击
 */
internal fun scrollableBannerClickLogger() {
    Log.d("HomeScreen", "banner广告被点击")
}
