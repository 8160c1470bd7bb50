/*
 * Runs the check-in flow after a reward video ad load attempt. A loaded ad is shown, and only a
 * fully watched one leads to CheckInManager.performCheckIn, whose result is copied into the shared
 * Compose states and reported by toast. Each outcome handled here (load failure, skipped ad,
 * failed display, check-in success or error) ends by setting isCheckingIn to false.
 */
package com.velnoro.wysh.ui.screens.checkin

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.velnoro.wysh.ad.UnifiedAdManager
import com.velnoro.wysh.utils.CheckInManager
import com.velnoro.wysh.utils.CheckInResult
import com.velnoro.wysh.utils.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 广告加载回调 - 处理广告加载成功/失败
 */
internal class AdLoadedCallback(
    private val adManager: UnifiedAdManager,
    private val activity: Activity,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val updateCheckInInitData: () -> Unit,
    private val todayCheckInCount: MutableState<Int>,
    private val totalScore: MutableState<Int>,
    private val maxCheckInPerDay: MutableState<Int>,
    private val isCheckingIn: MutableState<Boolean>
) : (Boolean, String?) -> Unit {
    /**
     * Branches on the load result first, then on the (shown, completed) pair from the ad display:
     * only true/true reaches the check-in; true/false only warns; any pair with shown false is
     * treated as a display error.
     */
    override fun invoke(loaded: Boolean, message: String?) {
        if (loaded) {
            // 广告加载成功，展示广告
            adManager.showRewardVideoAd(activity) { shown, completed, error ->
                if (shown && completed) {
                    // 广告观看完成，执行签到
                    coroutineScope.launch {
                        // The check-in is a suspend call, so it runs in the provided coroutine
                        // scope.
                        when (val result = CheckInManager.performCheckIn(context)) {
                            is CheckInResult.Success -> {
                                // All three counters are taken from the check-in result rather
                                // than being incremented locally, and only then does
                                // updateCheckInInitData refresh the rest of the screen data.
                                todayCheckInCount.value = result.todayCount
                                totalScore.value = result.newScore
                                maxCheckInPerDay.value = result.maxCount
                                updateCheckInInitData()
                                
                                val successMessage = "签到成功！获得${result.scoreEarned}积分，今日已签到${result.todayCount}次"
                                
                                ToastUtils.showSuccessToast(
                                    context,
                                    successMessage
                                )
                            }
                            is CheckInResult.Error -> {
                                ToastUtils.showErrorToast(
                                    context,
                                    result.message
                                )
                            }
                        }
                        // Runs after both result branches, so the busy flag drops only once
                        // performCheckIn has returned.
                        isCheckingIn.value = false
                    }
                } else if (shown && !completed) {
                    // 广告未完整观看
                    isCheckingIn.value = false
                    ToastUtils.showTopToast(
                        context,
                        "请观看完整广告以获得签到奖励"
                    )
                } else {
                    // 广告展示失败
                    isCheckingIn.value = false
                    ToastUtils.showErrorToast(
                        context,
                        "签到失败: $error"
                    )
                }
            }
        } else {
            // 广告加载失败
            isCheckingIn.value = false
            ToastUtils.showErrorToast(
                context,
                "加载广告失败，请稍后再试！"
            )
        }
    }
}
