/*
 * Drives the profile tab of MainActivity under Robolectric against a StubServer that ServerRule
 * starts fresh for each test. Each test first edits the server's users or check-in maps, because
 * the screen reads them only when it loads. openProfile then logs user 1 in, opens "我的" and waits
 * for the score line. The tests check the name and calendar, the score after an ad check-in,
 * saving the share QR image, the invite tree's totals and collapsing, and the logged-out prompt,
 * through Compose semantics and Robolectric's toast and content resolver shadows.
 */
package com.velnoro.wysh

import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.google.gson.JsonObject
import com.velnoro.wysh.server.checkIns
import com.velnoro.wysh.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val app = ServerRule()
    @get:Rule val compose = createEmptyComposeRule()

    private val today = LocalDate.now()

    /**
     * The default is the score the seeded data gives user 1; waiting for it shows the profile
     * reply has arrived.
     */
    private fun openProfile(score: String = "我的积分：120") {
        app.login("1")
        app.launch()
        compose.onNodeWithText("我的").performClick()
        compose.waitText(score)
    }

    /**
     * performScrollToNode scrolls the scrollable container until the matching row is composed, so
     * rows below the fold can be asserted.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    /**
     * The user gets an empty phone and role 0. Call this before openProfile, since the server data
     * is only read when a request comes in.
     */
    private fun addUser(id: String, nickname: String, inviter: String) {
        app.server.users[id] = JsonObject().apply {
            addProperty("id", id); addProperty("account", "user$id"); addProperty("nickname", nickname)
            addProperty("phone", ""); addProperty("role", 0); addProperty("inviter", inviter)
        }
    }

    @Test
    fun tabShowsServerNameScoreAndCalendar() {
        app.server.users.getValue("1").addProperty("nickname", "张三丰")
        // Check-in entries are keyed "userId/ISO date"; this one marks user 1 as checked in today.
        app.server.checkIns.checkIns["1/$today"] = 1
        openProfile()
        compose.waitText("张三丰")
        // The month header is built from today's year and month without zero padding, and the
        // calendar must be scrolled into view before its texts can be found.
        scrollTo("${today.year}年${today.monthValue}月")
        compose.waitText("1/3")
    }

    @Test
    fun comingBackAfterCheckInShowsNewScore() {
        openProfile()
        compose.onNodeWithText("签到").performClick()
        compose.onNodeWithText("看广告签到").performClick()
        // The check-in reply arrives from an IO thread, so waitFor keeps idling the main looper
        // until the success toast shows.
        app.waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("签到成功") == true }
        compose.onNodeWithText("我的").performClick()
        // 120 before plus 10 for the ad check-in gives 130, and it shows once the tab is selected
        // again.
        compose.waitText("我的积分：130")
    }

    @Test
    fun shareQrShowsSheetAndSavesToGallery() {
        openProfile()
        scrollTo("分享二维码")
        compose.onNodeWithText("分享二维码").performClick()
        compose.waitText("我在这里每天签到赚积分，扫码下载一起来吧！")
        compose.onNodeWithContentDescription("二维码").assertExists()
        // the gallery's stand-in: the first insert gets id 1, its stream is kept here
        val resolver = shadowOf(app.context.contentResolver)
        val image = ByteArrayOutputStream()
        resolver.setNextDatabaseIdForInserts(0)
        resolver.registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), image)
        compose.onNodeWithText("保存到相册").performClick()
        app.waitFor { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        // The last insert statement is the one the save made. It must target the external images
        // table with a PNG MIME type.
        val insert = resolver.insertStatements.last()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("image/png", insert.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
        // Bytes 1 to 3 of any PNG file spell "PNG" after the leading signature byte, so the saved
        // stream holds real PNG data.
        assertEquals("PNG", String(image.toByteArray(), 1, 3))
    }

    @Test
    fun inviteTreeShowsInviterStatsRowsAndExpands() {
        addUser("3", "王五", "2")
        addUser("4", "赵六", "")
        // Makes 赵六 (id 4) user 1's inviter, so the header names him.
        app.server.users.getValue("1").addProperty("inviter", "4")
        app.server.checkIns.checkIns["2/$today"] = 2
        app.server.checkIns.checkIns["3/$today"] = 1
        app.server.checkIns.scoreAgainMore["3/$today"] = 1
        openProfile()
        compose.onNodeWithText("邀请关系").performClick()
        compose.waitText("我的邀请人：赵六")
        // 李四 20 + 10 (王五's check-in), 王五 10 + 5 (ad): 45, two members checked in
        compose.onNodeWithText("45").assertExists()
        // The count of members who checked in today.
        compose.onNodeWithText("2").assertExists()
        compose.onNodeWithText("+20").assertExists()
        compose.onAllNodesWithText("+10").assertCountEquals(2)
        // The clickable node that shares a parent with 李四's text is that row's expand toggle.
        val arrow = compose.onNode(hasClickAction() and hasAnySibling(hasText("李四")))
        arrow.performClick()
        // Collapsing hides 王五 and one of the two "+10" labels, so one of them belongs to 王五's row.
        compose.onNodeWithText("王五").assertDoesNotExist()
        compose.onAllNodesWithText("+10").assertCountEquals(1)
        arrow.performClick()
        compose.onNodeWithText("王五").assertExists()
    }

    @Test
    fun inviteTreeLoggedOutAsksToLogIn() {
        openProfile()
        compose.onNodeWithText("邀请关系").performClick()
        compose.waitText("李四")
        // Clearing the stored user leaves the loaded tree on screen; only the refresh finds that
        // nobody is logged in.
        UserManager.clearUser(app.context)
        compose.onNodeWithContentDescription("刷新").performClick()
        compose.waitText("请先登录")
    }
}
