/*
 * Robolectric tests of MainActivity's consent dialog, bottom navigation and manual version check,
 * plus direct calls to NetworkUtils.postForm against the server behind ServerRule. The version
 * test swaps the server's version.php route between a 500 failure, the current version and a
 * higher one. After each swap it checks the toast or dialog that VersionUpdateManager shows. The
 * last test checks how postForm reports success, an unknown endpoint and a rejected token.
 */
package com.velnoro.wysh

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.gson.JsonObject
import com.velnoro.wysh.utils.NetworkResult
import com.velnoro.wysh.utils.NetworkUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val app = ServerRule()
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun consentShowsFirstAndNotAfterAgreeing() {
        // agreed = false starts the app as a first-time user, so the consent dialog is shown.
        val scenario = app.launch(agreed = false)
        compose.onNodeWithText("用户协议与隐私政策").assertExists()
        compose.onNodeWithText("同意").performClick()
        compose.onNodeWithText("用户协议与隐私政策").assertDoesNotExist()
        // Recreating the activity checks that the agreement is remembered beyond one activity
        // instance.
        scenario.recreate()
        compose.onNodeWithText("用户协议与隐私政策").assertDoesNotExist()
    }

    @Test
    fun disagreeFinishes() {
        var activity: MainActivity? = null
        app.launch(agreed = false).onActivity { activity = it }
        compose.onNodeWithText("不同意").performClick()
        // Declining must finish the activity; the reference is captured through onActivity for
        // this check.
        assertTrue(activity!!.isFinishing)
    }

    @Test
    fun bottomBarMovesBetweenTabs() {
        app.launch()
        compose.onNodeWithText("首页").assertIsSelected()
        compose.onNodeWithText("精选").performClick()
        compose.onNodeWithText("精选").assertIsSelected()
        compose.onNodeWithText("首页").performClick()
        compose.onNodeWithText("首页").assertIsSelected()
    }

    @Test
    fun manualVersionCheck() {
        val scenario = app.launch()
        app.server.route("version.php") { app.server.fail("服务器维护中", 500) }
        scenario.onActivity { it.checkVersionUpdateManually() }
        app.waitFor { ShadowToast.getTextOfLatestToast() == "检查更新失败" }
        app.server.route("version.php") { app.server.ok("获取成功", app.server.latestVersion) }
        scenario.onActivity { it.checkVersionUpdateManually() }
        app.waitFor { ShadowToast.getTextOfLatestToast() == "当前已是最新版本" }
        // A version that is not newer must give the toast and no dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        // versionCode 2 is expected to exceed the installed code, so the download dialog branch
        // runs.
        app.server.latestVersion = JsonObject().apply {
            addProperty("versionCode", 2); addProperty("versionName", "1.1.0"); addProperty("downloadUrl", "http://dl")
        }
        scenario.onActivity { it.checkVersionUpdateManually() }
        app.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
    }

    @Test
    fun networkUtilsReachesServerAndReportsErrors() = runBlocking {
        val ok = NetworkUtils.postForm("http://api.example/wysh/api/version.php", emptyMap())
        assertTrue((ok as NetworkResult.Success).data.contains("versionCode"))
        // An unknown endpoint must come back as an Error with code 404 and the server's message.
        val missing = NetworkUtils.postForm("http://api.example/wysh/api/nothing.php", emptyMap()) as NetworkResult.Error
        assertEquals(404 to "接口不存在", missing.code to missing.message)
        val denied = NetworkUtils.postForm("https://app-server.example/api/logout.php", emptyMap(), null, mapOf("token" to "bad"))
        // A rejected token must yield the expired-login message through parseApiErrorMessage.
        assertEquals("登录已过期，请重新登录", (denied as NetworkResult.Error).parseApiErrorMessage())
    }
}
