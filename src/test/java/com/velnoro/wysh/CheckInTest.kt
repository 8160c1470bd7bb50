/*
 * Robolectric UI tests for the check-in tab, driven through the Compose rule against the server
 * behind ServerRule. Each test logs in user 1, opens the tab and waits for the starting score of
 * 120. It then either seeds the server's checkIns map or presses an ad button, and checks both the
 * texts on screen and the server's stored count and score. UnifiedAdManager's skipNext and
 * failNext flags decide how the next ad ends.
 */
package com.velnoro.wysh

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.velnoro.wysh.ad.UnifiedAdManager
import com.velnoro.wysh.server.checkIns
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class CheckInTest {
    @get:Rule val app = ServerRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * checkIns keys are built as "userId/date", so this value ties seeded and read counts to
     * today's row.
     */
    private val today = LocalDate.now()

    private fun openTab() {
        app.login("1")
        app.launch()
        compose.onNodeWithText("签到").performClick()
        compose.waitText("我的积分：120")
    }

    private fun clickAndToast(button: String, toast: String) {
        compose.onNodeWithText(button).performClick()
        // Polls because the toast appears only after the server's reply has been handled.
        app.waitFor { ShadowToast.getTextOfLatestToast() == toast }
    }

    /** the header shows the month and day 1 sits under its weekday, after that many blank cells */
    private fun assertMonth(first: LocalDate) {
        compose.waitText("${first.year}年${first.monthValue}月")
        // DayOfWeek numbers Monday 1 to Sunday 7, so % 7 turns Sunday into index 0 of this
        // Sunday-first list; a month that starts on a Wednesday (3) picks 三.
        val weekday = listOf("日", "一", "二", "三", "四", "五", "六")[first.dayOfWeek.value % 7]
        val header = compose.onNodeWithText(weekday).getUnclippedBoundsInRoot()
        val day1 = compose.onNodeWithText("1").getUnclippedBoundsInRoot()
        // Compares the horizontal centres of the weekday header and the "1" cell within 3 px,
        // which checks the count of blank cells without counting them.
        assertEquals((header.left + header.right).value / 2, (day1.left + day1.right).value / 2, 3f)
        // The last day's number must exist too, so a grid cut short in a 30- or 31-day month
        // fails.
        compose.onNodeWithText("${first.lengthOfMonth()}").assertExists()
    }

    @Test
    fun tabShowsTodayScoreGridAndLatestMessage() {
        app.server.checkIns.checkIns["1/$today"] = 2
        openTab()
        compose.waitText("今日已签到 2/3 次")
        assertMonth(today.withDayOfMonth(1))
        compose.waitText("2/3")
        compose.onNodeWithText("等待客服回复").assertExists()
        compose.onNodeWithText("如何修改绑定的手机号").performScrollTo().performClick()
        compose.waitText("2024-05-03 15:45")
    }

    @Test
    fun monthButtonsMoveTheGridAcrossTheYear() {
        openTab()
        var month = today.withDayOfMonth(1)
        // Steps forward one month at a time up to December and checks each month's layout; when
        // run in December the loop body never executes.
        while (month.monthValue != 12) {
            compose.onNodeWithContentDescription("下个月").performClick()
            month = month.plusMonths(1)
            assertMonth(month)
        }
        compose.onNodeWithContentDescription("下个月").performClick()
        // One more step must roll over to January of the next year, and stepping back must land on
        // December again.
        assertMonth(LocalDate.of(month.year + 1, 1, 1))
        compose.onNodeWithContentDescription("上个月").performClick()
        assertMonth(month)
    }

    @Test
    fun watchedAdChecksIn() {
        openTab()
        clickAndToast("看广告签到", "签到成功！获得10积分，今日已签到1次")
        compose.waitText("我的积分：130")
        compose.waitText("今日已签到 1/3 次")
        compose.waitText("1/3")
        assertEquals(1, app.server.checkIns.checkIns["1/$today"])
    }

    @Test
    fun skippedOrFailedAdChangesNothing() {
        openTab()
        // Each flag is expected to affect a single ad request; neither the skipped nor the failed
        // ad may change the score or create today's row.
        UnifiedAdManager.skipNext = true
        clickAndToast("看广告签到", "请观看完整广告以获得签到奖励")
        UnifiedAdManager.failNext = true
        clickAndToast("看广告签到", "加载广告失败，请稍后再试！")
        compose.onNodeWithText("我的积分：120").assertExists()
        assertEquals(null, app.server.checkIns.checkIns["1/$today"])
        assertEquals(120, app.server.checkIns.score("1"))
    }

    @Test
    fun serverRefusesPastTheDailyMaximum() {
        openTab()
        // The count is seeded after the tab has loaded, so the button is still offered and the
        // refusal has to come from the server.
        app.server.checkIns.checkIns["1/$today"] = 3
        clickAndToast("看广告签到", "今日签到次数已达上限（3次），明天再来吧")
        assertEquals(120, app.server.checkIns.score("1"))
        compose.onNodeWithText("看广告签到").assertExists()
    }

    @Test
    fun earnMoreAddsPoints() {
        openTab()
        clickAndToast("看广告再赚积分（今日已得 0 次）", "观看广告成功！获得5积分")
        compose.waitText("我的积分：125")
        compose.waitText("看广告再赚积分（今日已得 1 次）")
        assertEquals(125, app.server.checkIns.score("1"))
    }
}
