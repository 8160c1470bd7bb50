package com.velnoro.wysh.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velnoro.wysh.ad.callback.AdInitCallback
import com.velnoro.wysh.ad.callback.RewardVideoAdCallback

/**
 * Stand-in for the ad SDKs (not the real SDK): it shows no ads. Initialisation and loading succeed
 * unless a test sets [failNext]; a reward video is watched to the end unless a test sets [skipNext].
 */
class UnifiedAdManager(private val context: Context) {
    companion object {
        /** Set by a test: the next operation reports failure. */
        @Volatile
        var failNext = false

        /** Set by a test: the next reward video is closed before its end. */
        @Volatile
        var skipNext = false
    }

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
}
