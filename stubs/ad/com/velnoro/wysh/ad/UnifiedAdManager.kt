package com.velnoro.wysh.ad

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.velnoro.wysh.ad.callback.AdInitCallback
import com.velnoro.wysh.ad.callback.BannerAdCallback
import com.velnoro.wysh.ad.callback.FeedAdCallback
import com.velnoro.wysh.ad.callback.RewardVideoAdCallback
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the ad SDKs (not the real SDK). Initialisation and loads succeed unless a test sets
 * [failNext] or names the ad type in [failingTypes]. Banner and feed ads are a plain labelled view
 * that reports shown once it is on screen; an interstitial shows nothing and reports shown; a reward
 * video is watched to the end unless a test sets [skipNext].
 */
class UnifiedAdManager(private val context: Context) {
    companion object {
        /** Set by a test: the next operation reports failure. */
        @Volatile
        var failNext = false

        /** Set by a test: the next reward video is closed before its end. */
        @Volatile
        var skipNext = false

        /** Set by a test: every load of these types ("banner", "feed", "interstitial") fails. */
        val failingTypes: MutableSet<String> = ConcurrentHashMap.newKeySet()
    }

    private var interstitialReady = false

    fun initialize(callback: AdInitCallback) {
        Log.d("UnifiedAdManager", "stand-in initialise")
        if (failNext) {
            failNext = false
            callback.onInitFailed("stand-in: init failed")
        } else {
            callback.onInitSuccess()
        }
    }

    /** Reports through a RewardVideoAdCallback: onLoaded(loaded, error). */
    fun loadRewardVideoAd(activity: Activity, onLoaded: (Boolean, String?) -> Unit) {
        val callback = RewardVideoPlayback(onLoaded = onLoaded)
        if (failNext) {
            failNext = false
            callback.onAdLoadFailed("stand-in: load failed")
        } else {
            callback.onAdLoaded()
        }
    }

    /** Plays the reward video: shown, rewarded unless skipped, closed; onResult(shown, completed, error). */
    fun showRewardVideoAd(activity: Activity, onResult: (Boolean, Boolean, String?) -> Unit) {
        val callback = RewardVideoPlayback(onResult = onResult)
        callback.onAdShowed()
        if (skipNext) skipNext = false else callback.onRewarded()
        callback.onAdClosed()
    }

    private class RewardVideoPlayback(
        private val onLoaded: (Boolean, String?) -> Unit = { _, _ -> },
        private val onResult: (Boolean, Boolean, String?) -> Unit = { _, _, _ -> }
    ) : RewardVideoAdCallback {
        private var shown = false
        private var rewarded = false
        override fun onAdLoaded() = onLoaded(true, null)
        override fun onAdLoadFailed(error: String) = onLoaded(false, error)
        override fun onAdShowed() { shown = true }
        override fun onAdClicked() = Unit
        override fun onAdClosed() = onResult(shown, rewarded, null)
        override fun onRewarded() { rewarded = true }
    }
    private fun loadFails(type: String): Boolean {
        val fail = failNext || type in failingTypes
        failNext = false
        Log.d("UnifiedAdManager", "stand-in load $type: ${if (fail) "failed" else "ok"}")
        return fail
    }

    fun loadBannerAd(activity: Activity, callback: BannerAdCallback) {
        if (loadFails("banner")) return callback.onAdLoadFailed("stand-in: banner load failed")
        callback.onAdLoaded(adView(activity, "Banner 广告", callback::onAdShowed, callback::onAdClicked))
    }

    /** The feed ad is drawn into the app's [container]. */
    fun loadFeedAd(activity: Activity, container: ViewGroup, callback: FeedAdCallback) {
        if (loadFails("feed")) return callback.onAdLoadFailed("stand-in: feed load failed")
        container.addView(adView(activity, "信息流广告", callback::onAdShowed, callback::onAdClicked))
        callback.onAdLoaded()
    }

    fun loadInterstitialAd(activity: Activity, callback: (Boolean, String?) -> Unit) {
        interstitialReady = !loadFails("interstitial")
        if (interstitialReady) callback(true, null) else callback(false, "stand-in: interstitial load failed")
    }

    fun showInterstitialAd(activity: Activity, callback: (Boolean, String?) -> Unit) {
        if (!interstitialReady) return callback(false, "插屏广告未加载")
        interstitialReady = false
        callback(true, null)
    }

    private fun adView(activity: Activity, label: String, onShowed: () -> Unit, onClicked: () -> Unit): ViewGroup =
        FrameLayout(activity).apply {
            setBackgroundColor(Color.rgb(255, 236, 179))
            addView(TextView(activity).apply { text = label; gravity = Gravity.CENTER; setTextColor(Color.DKGRAY) },
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            setOnClickListener { onClicked() }
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    v.removeOnAttachStateChangeListener(this)
                    onShowed()
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        }
}
