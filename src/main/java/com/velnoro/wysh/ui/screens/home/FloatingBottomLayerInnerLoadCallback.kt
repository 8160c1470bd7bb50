package com.velnoro.wysh.ui.screens.home

import android.util.Log

/**
 * BannerAdCard 内部加载回调
 */
internal val FloatingBottomLayerInnerLoadCallback: (Boolean) -> Unit = { success ->
    Log.d("HomeScreen", "📱 [BannerAdCard] 内部加载回调: success=$success")
}
