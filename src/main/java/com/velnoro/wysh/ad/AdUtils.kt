/*
 * Stores the wall-clock time of the latest interstitial display under one private preferences key;
 * apply() writes it asynchronously and overwrites the previous value.
 */
package com.velnoro.wysh.ad

import android.content.Context

/**
 * 广告工具：插屏广告的上次展示时间保存在 SharedPreferences
 */
object AdUtils {
    private const val PREFS_NAME = "ad_prefs"
    private const val KEY_INTERSTITIAL_LAST_SHOWN = "interstitial_last_shown"

    fun recordInterstitialAdShown(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putLong(KEY_INTERSTITIAL_LAST_SHOWN, System.currentTimeMillis())
            .apply()
    }
}
