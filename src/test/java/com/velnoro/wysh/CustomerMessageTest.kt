/*
 * UI tests for the customer-message list and its detail page under Robolectric, logged in as user
 * 1. openList scrolls the profile tab to the 客服消息 entry and waits for the first message, then
 * openFirstMessage opens it and waits for its reply. The tests cover sending the resolved or
 * unresolved verdict, a verdict already sent through a direct API call, and the reply image's zoom
 * dialog.
 */
package com.velnoro.wysh

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.velnoro.wysh.utils.NetworkResult
import com.velnoro.wysh.utils.NetworkUtils
import com.velnoro.wysh.utils.UserManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CustomerMessageTest {
    @get:Rule val app = ServerRule()
    @get:Rule val compose = createEmptyComposeRule()

    private fun openList() {
        app.login("1")
        app.launch()
        compose.onNodeWithText("我的").performClick()
        // The profile tab scrolls, and the entry may be off screen until it is scrolled into view.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("客服消息"))
        compose.onNodeWithText("客服消息").performClick()
        // The list arrives asynchronously, so the test polls for the first title for up to 5
        // seconds.
        compose.waitUntil(5000) { compose.onAllNodes(hasText("签到积分没有到账")).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun openFirstMessage() {
        compose.onNodeWithText("签到积分没有到账").performClick()
        compose.waitUntil(5000) { compose.onAllNodes(hasText("积分已补发，请刷新查看")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun listOpensDetailAndConfirmSendsVerdict() {
        openList()
        compose.onNodeWithText("2024-04-28 09:30  已解决").assertExists()
        compose.onNodeWithText("提现什么时候到账").assertDoesNotExist()
        openFirstMessage()
        compose.onNodeWithText("已解决").performScrollTo().performClick()
        app.waitFor { ShadowToast.getTextOfLatestToast() == "感谢您的确认" }
        // Once a verdict is accepted both buttons disappear, so no second verdict can be sent from
        // the same screen.
        compose.onNodeWithText("已解决").assertDoesNotExist()
        compose.onNodeWithText("未解决").assertDoesNotExist()
    }

    @Test
    fun verdictGivenElsewhereIsRefused() {
        openList()
        openFirstMessage()
        // Sends the verdict straight to the API with the app's own saved token, so the server has
        // already recorded one when the on-screen button is pressed.
        val other = runBlocking {
            NetworkUtils.postForm(
                "http://api.example/wysh/api/customer_message_overcome.php",
                mapOf("id" to "1", "is_overcome" to "1"), null, mapOf("token" to UserManager.getToken(app.context)!!)
            )
        }
        assertTrue((other as NetworkResult.Success).data.contains("感谢您的确认"))
        compose.onNodeWithText("未解决").performScrollTo().performClick()
        app.waitFor { ShadowToast.getTextOfLatestToast() == "该问题已确认过，不能重复提交" }
        // A refused verdict leaves the buttons in place, unlike the accepted one in the first
        // test.
        compose.onNodeWithText("未解决").assertExists()
    }

    @Test
    fun replyImageOpensZoomDialog() {
        openList()
        openFirstMessage()
        compose.onNodeWithContentDescription("回复图片").performScrollTo().performClick()
        compose.onNodeWithContentDescription("查看大图").assertExists()
        compose.onNodeWithContentDescription("关闭").performClick()
        // Closing the dialog must remove the enlarged image from the tree.
        compose.onNodeWithContentDescription("查看大图").assertDoesNotExist()
    }
}
