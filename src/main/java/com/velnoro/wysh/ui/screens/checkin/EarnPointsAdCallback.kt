/*
 * Grants extra points for watching a reward video ad. After a successful load the ad is shown, and
 * a fully watched ad triggers CheckInManager.addScore with the "score_again_more" key. A success
 * copies the new total into totalScore and bumps the local todayScoreAgainMore counter before
 * refreshing shared data. Each handled branch then resets isEarningMorePoints.
 */
package com.velnoro.wysh.ui.screens.checkin

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.velnoro.wysh.ad.UnifiedAdManager
import com.velnoro.wysh.utils.AddScoreResult
import com.velnoro.wysh.utils.CheckInManager
import com.velnoro.wysh.utils.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 赚取积分广告加载回调 - 处理广告加载成功/失败（看广告再得积分）
 */
internal class EarnPointsAdCallback(
    private val adManager: UnifiedAdManager,
    private val activity: Activity,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val updateCheckInInitData: () -> Unit,
    private val totalScore: MutableState<Int>,
    private val todayScoreAgainMore: MutableState<Int>,
    private val isEarningMorePoints: MutableState<Boolean>
) : (Boolean, String?) -> Unit {
    override fun invoke(loaded: Boolean, message: String?) {
        if (loaded) {
            // 广告加载成功，展示广告
            adManager.showRewardVideoAd(activity) { shown, completed, error ->
                if (shown && completed) {
                    // 广告观看完成，增加积分
                    coroutineScope.launch {
                        // The same fixed key is sent on every call; the amount actually granted
                        // comes back as scoreAdded and is shown in the toast.
                        val result = CheckInManager.addScore(context, "score_again_more")
                        
                        when (result) {
                            is AddScoreResult.Success -> {
                                // The total is replaced with the returned value, while the daily
                                // counter is a local +1, so 2 becomes 3 after one watched ad.
                                totalScore.value = result.newTotalScore
                                todayScoreAgainMore.value += 1
                                updateCheckInInitData()
                                ToastUtils.showSuccessToast(
                                    context,
                                    "观看广告成功！获得${result.scoreAdded}积分"
                                )
                            }
                            is AddScoreResult.Error -> {
                                ToastUtils.showErrorToast(
                                    context,
                                    "积分增加失败: ${result.message}"
                                )
                            }
                        }
                        // Runs after both result branches, so the busy flag stays set until
                        // addScore returns.
                        isEarningMorePoints.value = false
                    }
                } else if (shown && !completed) {
                    // 广告未完整观看
                    isEarningMorePoints.value = false
                    // A partially watched ad gives no points, only this hint; the flag is already
                    // cleared before the toast.
                    ToastUtils.showTopToast(
                        context,
                        "请观看完整广告以获得积分奖励"
                    )
                } else {
                    // 广告展示失败
                    isEarningMorePoints.value = false
                    ToastUtils.showErrorToast(
                        context,
                        "广告展示失败: $error"
                    )
                }
            }
        } else {
            // 广告加载失败
            isEarningMorePoints.value = false
            ToastUtils.showErrorToast(
                context,
                "加载广告失败，请稍后再试！"
            )
        }
    }
}
