/*
 * Robolectric tests for the account and phone login screens, reached from the profile tab or from
 * the check-in tab's button. Every wait goes through await, which idles the main looper before
 * each check, so server replies get handled. Each test checks the screen and the stored state: the
 * user id saved by UserManager and the server's token, captcha and SMS-code maps. backReachesHome
 * checks that one back press after login leads to the home tab's first article.
 */
package com.velnoro.wysh

import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.velnoro.wysh.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val app = ServerRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Opens the given tab and, if given, presses a button there; either way the account login
     * screen must appear, and the scenario is returned for later back-press checks.
     */
    private fun openLogin(tab: String = "我的", button: String? = null): ActivityScenario<MainActivity> =
        app.launch().also {
            compose.onNodeWithText(tab).performClick()
            button?.let { compose.onNodeWithText(it).performClick() }
            compose.onNodeWithText("账号登录").assertExists()
        }

    private fun openMobileLogin() {
        openLogin()
        compose.onNodeWithText("手机号登录").performClick()
        // The captcha image appears only after its request returns, and the tests then read that
        // captcha from the server.
        await { compose.onAllNodes(hasContentDescription("图形验证码")).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun logInAsZhangsan() {
        compose.onNodeWithText("账号").performTextInput("zhangsan")
        compose.onNodeWithText("密码").performTextInput("123456")
        compose.onNodeWithText("登录").performClick()
    }

    /** one back press must show the home tab's first article */
    private fun backReachesHome(scenario: ActivityScenario<MainActivity>) {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText(app.server.readData("articles.json").asJsonArray[0].asJsonObject["title"].asString)
    }

    /** replies come back on the main looper, which compose.waitUntil alone does not run */
    private fun await(done: () -> Boolean) = compose.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); done() }

    private fun waitForText(text: String) = await { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun emptyOrWrongPasswordStaysOnLogin() {
        openLogin()
        compose.onNodeWithText("登录").performClick()
        compose.onNodeWithText("请输入账号和密码").assertExists()
        // An empty form is refused before any request, so no token may have been issued.
        assertTrue(app.server.tokens.isEmpty())
        compose.onNodeWithText("账号").performTextInput("zhangsan")
        compose.onNodeWithText("密码").performTextInput("wrong")
        compose.onNodeWithText("登录").performClick()
        waitForText("账号或密码错误")
        compose.onNodeWithText("账号登录").assertExists()
        // A wrong password must leave no saved user.
        assertEquals(null, UserManager.getUserId(app.context))
    }

    @Test
    fun rightPasswordReturnsToProfile() {
        val scenario = openLogin()
        logInAsZhangsan()
        waitForText("每日任务")
        compose.onNodeWithText("张三").assertExists()
        assertEquals("1", UserManager.getUserId(app.context))
        // The token saved on the device must map to user 1 in the server's token table.
        assertEquals("1", app.server.tokens[UserManager.getToken(app.context)])
        backReachesHome(scenario)
    }

    @Test
    fun loginFromCheckInLeavesCheckInOnceOnTheStack() {
        val scenario = openLogin("签到", "看广告签到")
        logInAsZhangsan()
        waitForText("看广告签到")
        backReachesHome(scenario)
        // After one back press the check-in screen must be gone, which shows it was on the stack
        // only once.
        compose.onNodeWithText("看广告签到").assertDoesNotExist()
    }

    @Test
    fun codeButtonRefusesBadPhoneOrEmptyCaptcha() {
        openMobileLogin()
        compose.onNodeWithText("手机号").performTextInput("13800000001")
        compose.onNodeWithText("发送").performClick()
        compose.onNodeWithText("请先输入正确的手机号和图形验证码").assertExists()
        // Cuts the phone number to seven digits; even with a valid captcha, the short number must
        // still block sending.
        compose.onNodeWithText("手机号").performTextReplacement("1380000")
        // single() asserts that exactly one captcha has been issued since the mobile screen
        // opened.
        compose.onNodeWithText("图形验证码").performTextInput(app.server.auth.captchas.values.single())
        compose.onNodeWithText("发送").performClick()
        compose.onNodeWithText("请先输入正确的手机号和图形验证码").assertExists()
        // Neither refused attempt reached the server, so no SMS code was stored.
        assertTrue(app.server.auth.smsCodes.isEmpty())
        compose.onNodeWithText("账号密码登录").performScrollTo().performClick()
        compose.onNodeWithText("账号登录").assertExists()
    }

    @Test
    fun mobileLoginWithCaptchaAndSmsCode() {
        openMobileLogin()
        compose.onNodeWithText("手机号").performTextInput("13800000001")
        compose.onNodeWithText("图形验证码").performTextInput(app.server.auth.captchas.values.single())
        compose.onNodeWithText("发送").performClick()
        await { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        // Pausing the clock and advancing one frame catches the countdown at its start, before it
        // ticks below 60s.
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("60s").assertExists()
        // Restores automatic advancing, so the later waits can make progress.
        compose.mainClock.autoAdvance = true
        // A wrong code comes first, so the error path is covered before the server's real code is
        // typed.
        compose.onNodeWithText("短信验证码").performTextInput("0")
        compose.onNodeWithText("登录").performClick()
        waitForText("短信验证码错误或已过期")
        compose.onNodeWithText("短信验证码").performTextReplacement(app.server.auth.smsCodes["13800000001"]!!.code)
        compose.onNodeWithText("登录").performClick()
        waitForText("每日任务")
        assertEquals("1", UserManager.getUserId(app.context))
    }
}
