package com.velnoro.wysh.ad.callback

/**
 * Feed 广告回调接口
 */
interface FeedAdCallback {
    /** 广告加载成功回调 */
    fun onAdLoaded()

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
