package com.velnoro.wysh.ad.callback

import android.view.ViewGroup

/**
 * Banner 广告回调接口
 */
interface BannerAdCallback {
    /** 广告加载成功回调
     * @param bannerView 广告视图容器
     */
    fun onAdLoaded(bannerView: ViewGroup)

    /** 广告加载失败回调
     * @param error 错误信息
     */
    fun onAdLoadFailed(error: String)

    /** 广告展示回调 */
    fun onAdShowed()

    /** 广告点击回调 */
    fun onAdClicked()

    /** 广告关闭回调 */
    fun onAdClosed()
}
