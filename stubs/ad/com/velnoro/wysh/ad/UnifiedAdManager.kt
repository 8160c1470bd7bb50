package com.velnoro.wysh.ad

import android.content.Context
import android.util.Log
import com.velnoro.wysh.ad.callback.AdInitCallback

/**
 * Stand-in for the ad SDKs (not the real SDK): it shows no ads. Initialisation succeeds unless a
 * test sets [failNext].
 */
class UnifiedAdManager(private val context: Context) {
    companion object {
        /** Set by a test: the next operation reports failure. */
        @Volatile
        var failNext = false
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
}
