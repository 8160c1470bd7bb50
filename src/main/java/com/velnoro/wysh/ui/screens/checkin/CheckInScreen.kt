/*
 * Check-in tab. Local state is seeded from CheckInPreferences and refreshed from CheckInManager on
 * first composition. Each ad button asks a logged-out user to log in first. Otherwise it loads a
 * reward video ad through the activity's adManager. It passes a callback object that holds the
 * screen's state holders and updateCheckInInitData, so that object updates the counts after the
 * ad. The calendar shows one month, and loadMonth switches months by showing cached data first and
 * server data when it arrives. The latest customer message, if any, appears in an animated card
 * that opens its detail.
 */
package com.velnoro.wysh.ui.screens.checkin

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavController
import com.velnoro.wysh.MainActivity
import com.velnoro.wysh.data.model.CustomerMessage
import com.velnoro.wysh.data.preferences.CheckInDayData
import com.velnoro.wysh.data.preferences.CheckInPreferences
import com.velnoro.wysh.ui.components.CheckInCalendar
import com.velnoro.wysh.ui.components.common.BottomNavigationBar
import com.velnoro.wysh.ui.design.DesignTokens
import com.velnoro.wysh.ui.navigation.NavigationManager
import com.velnoro.wysh.utils.CalendarResult
import com.velnoro.wysh.utils.CheckInManager
import com.velnoro.wysh.utils.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * 签到（标签 2）：看完激励视频签到、再看广告赚积分、本月签到日历和最新客服消息
 */
@Composable
fun CheckInScreen(navController: NavController, navigationManager: NavigationManager) {
    val context = LocalContext.current
    // The screen must be hosted by MainActivity; any other context fails this cast.
    val activity = context as MainActivity
    val adManager = activity.adManager
    // 回调在主线程继续（显示 Toast、更新状态）
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val checkInPreferences = remember { CheckInPreferences(context) }
    // Starts at 0 until init data arrives, while the daily maximum and total score start from the
    // values saved in preferences.
    val todayCheckInCount = remember { mutableStateOf(0) }
    val maxCheckInPerDay = remember { mutableStateOf(checkInPreferences.maxCheckInPerDay) }
    val totalScore = remember { mutableStateOf(checkInPreferences.totalScore) }
    val todayScoreAgainMore = remember { mutableStateOf(0) }
    val isCheckingIn = remember { mutableStateOf(false) }
    val isEarningMorePoints = remember { mutableStateOf(false) }
    val recentMessage = remember { mutableStateOf<CustomerMessage?>(null) }
    val currentYear = remember { mutableStateOf(Calendar.getInstance().get(Calendar.YEAR)) }
    val currentMonth = remember { mutableStateOf(Calendar.getInstance().get(Calendar.MONTH) + 1) }
    val checkInData = remember { mutableStateOf(emptyList<CheckInDayData>()) }

    // 先显示本地保存的（或全为 0 的）当月日历，再用服务器数据替换
    val loadMonth: (Int, Int) -> Unit = { year, month ->
        currentYear.value = year
        currentMonth.value = month
        checkInData.value = checkInPreferences.getMonthData(year, month)
        scope.launch {
            val result = CheckInManager.forceRefreshCalendarData(context, year, month)
            // The server result is applied only if the user has not moved to another month
            // meanwhile. For example, after switching from month 3 to 4, a late reply for month 3
            // is dropped because currentMonth is 4.
            if (result is CalendarResult.Success && year == currentYear.value && month == currentMonth.value) {
                checkInData.value = result.days
                // The calendar reply also sets the daily maximum, so it can overwrite the value
                // from the init data.
                maxCheckInPerDay.value = result.maxCheckInPerDay
            }
        }
    }
    // The init fetch runs in its own coroutine while loadMonth starts the calendar refresh, so the
    // two run side by side; a null init result leaves every counter unchanged.
    val updateCheckInInitData: () -> Unit = {
        scope.launch {
            CheckInManager.getCheckInInitData(context)?.let {
                todayCheckInCount.value = it.todayCount
                maxCheckInPerDay.value = it.maxCount
                totalScore.value = it.totalScore
                todayScoreAgainMore.value = it.scoreAgainMoreCount
                recentMessage.value = it.recentMessage
            }
        }
        loadMonth(currentYear.value, currentMonth.value)
    }
    // Unit as key runs this once each time the screen enters composition, not on recomposition.
    LaunchedEffect(Unit) { updateCheckInInitData() }

    Scaffold(
        bottomBar = {
            BottomNavigationBar(selectedIndex = 2) { navigationManager.navigateToBottomTab(navController, context, it) }
        },
        containerColor = DesignTokens.Color.pageBackground
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())
                .padding(DesignTokens.Spacing.pageHorizontal),
            verticalArrangement = Arrangement.spacedBy(DesignTokens.Spacing.m)
        ) {
            CheckInCard {
                Text("我的积分：${totalScore.value}", fontSize = DesignTokens.Typography.sectionTitle, fontWeight = FontWeight.Bold, color = DesignTokens.Color.brandRed)
                // For example, 1 of 3 check-ins done reads "今日已签到 1/3 次".
                Text("今日已签到 ${todayCheckInCount.value}/${maxCheckInPerDay.value} 次", color = DesignTokens.Color.textSecondary)
                Button(
                    onClick = {
                        if (!UserManager.isLoggedIn(context)) {
                            // "checkin_main" is passed as the return route.
                            navigationManager.navigateToLogin("checkin_main")
                        } else {
                            // Set before the ad loads to disable the button. Nothing in this file
                            // clears it, so it stays true until the callback that receives it
                            // changes it.
                            isCheckingIn.value = true
                            adManager.loadRewardVideoAd(activity, AdLoadedCallback(adManager, activity, context, scope, updateCheckInInitData, todayCheckInCount, totalScore, maxCheckInPerDay, isCheckingIn))
                        }
                    },
                    enabled = !isCheckingIn.value,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = DesignTokens.Color.brandRed)
                ) { Text(if (isCheckingIn.value) "签到中…" else "看广告签到") }
                OutlinedButton(
                    onClick = {
                        if (!UserManager.isLoggedIn(context)) {
                            navigationManager.navigateToLogin("checkin_main")
                        } else {
                            // Same flow as the check-in button, but with its own flag, so the two
                            // ad actions lock separately.
                            isEarningMorePoints.value = true
                            adManager.loadRewardVideoAd(activity, EarnPointsAdCallback(adManager, activity, context, scope, updateCheckInInitData, totalScore, todayScoreAgainMore, isEarningMorePoints))
                        }
                    },
                    enabled = !isEarningMorePoints.value,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("看广告再赚积分（今日已得 ${todayScoreAgainMore.value} 次）") }
            }
            CheckInCard {
                // loadMonth is handed to the calendar as its month-change callback, so moving
                // months goes through the cache-then-server path.
                CheckInCalendar(currentYear.value, currentMonth.value, checkInData.value, maxCheckInPerDay.value, loadMonth)
            }
            // Shown only once a recent message exists, and animated in when it first becomes
            // non-null.
            AnimatedVisibility(visible = recentMessage.value != null, enter = slideInVertically(initialOffsetY = HalveValue) + fadeIn()) {
                val message = recentMessage.value
                CheckInCard(
                    Modifier.clickable(onClick = if (message != null) NavigateToMessageDetailAction(navigationManager, recentMessage) else NoOpAction)
                ) {
                    Row {
                        Text("最新客服消息", Modifier.weight(1f), fontWeight = FontWeight.Bold, color = DesignTokens.Color.textPrimary)
                        TextButton(onClick = NavigateToMessageListAction(navigationManager)) { Text("查看全部") }
                    }
                    Text(message?.content ?: "", color = DesignTokens.Color.textPrimary, maxLines = 2)
                    // ifEmpty turns an empty answer into null, so an empty or missing answer both
                    // show "等待客服回复".
                    Text(message?.answer?.ifEmpty { null } ?: "等待客服回复", color = DesignTokens.Color.textTertiary, maxLines = 2)
                }
            }
        }
    }
}

@Composable
private fun CheckInCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The caller's modifier comes after the background but before the padding, so a clickable
    // passed in covers the whole card, padding included.
    Column(
        Modifier.fillMaxWidth().background(DesignTokens.Color.cardBackground, RoundedCornerShape(DesignTokens.Radius.card))
            .then(modifier).padding(DesignTokens.Spacing.cardPadding),
        verticalArrangement = Arrangement.spacedBy(DesignTokens.Spacing.xs),
        content = content
    )
}
