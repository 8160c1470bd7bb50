package com.velnoro.wysh.ad.callback

/**
 * SDK 初始化回调接口
 */
interface AdInitCallback {
    /** SDK 初始化成功回调 */
    fun onInitSuccess()

    /** SDK 初始化失败回调
     * @param error 错误信息
     */
    fun onInitFailed(error: String)
}
