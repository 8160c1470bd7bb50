/*
 * Builds an interstitial load callback that shows the ad through the ad manager as soon as it
 * loads, and records the showing with AdUtils only if display succeeds; failures at either stage
 * are only logged.
 */
package com.velnoro.wysh.ui.screens.home

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velnoro.wysh.ad.AdUtils
import com.velnoro.wysh.ad.UnifiedAdManager

/**
 * 插屏广告加载回调
 */
internal fun mainHomeContentInterstitialCallback(
    context: Context,
    adManager: UnifiedAdManager
): (Boolean, String?) -> Unit = { success, error ->
    if (success) {
        Log.i("HomeScreen", "✅ [插屏广告] 加载成功，准备展示")
        // Showing needs an Activity, so a context that is not an Activity leaves the loaded ad
        // unshown.
        val activity = context as? Activity
        if (activity != null) {
            adManager.showInterstitialAd(activity) { showSuccess, showError ->
                if (showSuccess) {
                    AdUtils.recordInterstitialAdShown(context)
                    Log.i("HomeScreen", "🎉 [插屏广告] 展示成功，记录展示时间")
                } else {
                    Log.w("HomeScreen", "⚠️ [插屏广告] 展示失败: $showError")
                }
            }
        } else {
            Log.e("HomeScreen", "❌ [插屏广告] 无法获取Activity实例")
        }
    } else {
        Log.w("HomeScreen", "⚠️ [插屏广告] 加载失败: $error")
    }
}
