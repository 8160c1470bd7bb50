/*
 * Tests the settings screen, reached through the gear icon on the profile tab. It covers user info
 * and cache size, the push toggle, logout, binding and unbinding a phone with SMS codes, and the
 * text pages. await idles Robolectric's main looper inside every Compose wait, because server
 * replies are posted to it from IO threads, and each wait gives up after 5 s. SMS codes are read
 * from the server's auth state.
 */
package com.velnoro.wysh

import android.os.Looper
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.velnoro.wysh.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val app = ServerRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Returns the launch scenario so that a test can close this run of the app before starting
     * another.
     */
    private fun openSettings(userId: String) = app.run {
        login(userId)
        launch().also {
            compose.onNodeWithText("我的").performClick()
            compose.onNodeWithContentDescription("设置").performClick()
        }
    }

    private fun await(done: () -> Boolean) = compose.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); done() }

    private fun waitForText(text: String) = await { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** a settings row, by its title (the row's texts merge into one node) */
    private fun row(title: String) = compose.onNodeWithText(title).performScrollTo().performClick()

    /**
     * Title and value must sit on one node, which holds because a row's texts merge.
     */
    private fun waitForRow(title: String, value: String) =
        await { compose.onAllNodes(hasText(title) and hasText(value)).fetchSemanticsNodes().isNotEmpty() }

    /** on the bind phone screen: captcha, send, and the code the SMS stand-in kept */
    private fun sendSmsCode(phone: String): String {
        // The captcha image is found by its content description, so the captcha has loaded before
        // its code is read.
        await { compose.onAllNodes(hasContentDescription("图形验证码")).fetchSemanticsNodes().isNotEmpty() }
        // single() requires exactly one open captcha session; a second fetch of the captcha would
        // fail the test here.
        compose.onNodeWithText("图形验证码").performTextInput(app.server.auth.captchas.values.single())
        click("发送")
        await { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        // The code is keyed by phone. checkSmsCode removes it only after a successful check.
        return app.server.auth.smsCodes.getValue(phone).code
    }

    @Test
    fun showsUserAndClearsCache() {
        // 2048 bytes is shown as "2.0 KB" (2048 / 1024 = 2.0).
        File(app.context.cacheDir, "img").apply { mkdirs() }.resolve("a.jpg").writeBytes(ByteArray(2048))
        openSettings("1")
        compose.onNodeWithText("张三").assertExists()
        compose.onNodeWithText("138****0001").assertExists()
        compose.onNodeWithText("2.0 KB").assertExists()
        row("清除缓存")
        waitForRow("清除缓存", "0 B")
        assertEquals("缓存清理成功", ShadowToast.getTextOfLatestToast())
        // The whole cache directory is emptied, the img folder included.
        assertTrue(app.context.cacheDir.listFiles()!!.isEmpty())
    }

    @Test
    fun turningPushNotificationOffAsks() {
        openSettings("1")
        row("推送通知")
        compose.onNodeWithText("确定要关闭推送通知吗？").assertExists()
        click("确定")
        // No wait is needed: the toast appears as the confirmation is handled.
        assertEquals("推送通知已关闭", ShadowToast.getTextOfLatestToast())
        compose.onNode(hasText("推送通知") and hasText("已关闭")).assertExists()
    }

    @Test
    fun logoutAsksThenClearsUserAndGoesHome() {
        openSettings("1")
        row("退出登录")
        click("退出")
        await { ShadowToast.getTextOfLatestToast() == "退出登录成功" }
        assertFalse(UserManager.isLoggedIn(app.context))
        // Logging out also revokes the token on the server.
        assertTrue(app.server.tokens.isEmpty())
        compose.onNodeWithText("首页").assertIsSelected()
        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithText("账号登录").assertExists()
    }

    @Test
    fun bindPhoneNeedsTheRightSmsCode() {
        // Bind mode is refused when any user already has the number, so user 2 binds a number that
        // no seeded user holds.
        openSettings("2")
        row("手机号")
        compose.onNodeWithText("手机号").performTextInput("13900000002")
        val code = sendSmsCode("13900000002")
        // A wrong code fails before the stored code is removed, so the right code still works on
        // the second try.
        compose.onNodeWithText("短信验证码").performTextInput("0")
        click("确认绑定")
        await { ShadowToast.getTextOfLatestToast() == "短信验证码错误或已过期" }
        compose.onNodeWithText("短信验证码").performTextReplacement(code)
        click("确认绑定")
        // The shown number keeps only the first three and last four digits.
        waitForRow("手机号", "139****0002")
        assertEquals("13900000002", app.server.users.getValue("2")["phone"].asString)
        assertEquals("13900000002", UserManager.getPhone(app.context))
    }

    @Test
    fun unbindPhoneClearsIt() {
        openSettings("1")
        row("手机号")
        compose.onNodeWithText("当前绑定：138****0001").assertExists()
        // Unbind mode needs a registered number, here user 1's own phone.
        compose.onNodeWithText("短信验证码").performTextInput(sendSmsCode("13800000001"))
        click("解绑手机号")
        waitForRow("手机号", "未绑定")
        assertEquals("", app.server.users.getValue("1")["phone"].asString)
    }

    @Test
    fun textPagesShowTheServersText() {
        val texts = app.server.readData("texts.json").asJsonObject
        val settings = openSettings("1")
        row("隐私政策")
        waitForText(texts["privacy_policy"].asString)
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithText("设置").assertExists()
        // The settings run is closed first. launch(agreed = false) clears the saved consent so the
        // consent dialog comes back.
        settings.close()
        app.launch(agreed = false)
        click("《用户协议》")
        waitForText(texts["user_agreement"].asString)
        // The dialog is hidden while the agreement page is open, and going back shows it again.
        compose.onNodeWithText("用户协议与隐私政策").assertDoesNotExist()
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithText("用户协议与隐私政策").assertExists()
    }
}
