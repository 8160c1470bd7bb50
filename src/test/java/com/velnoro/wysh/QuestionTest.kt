/*
 * Tests the FAQ list reached from the profile tab: loading more pages while scrolling, recovering
 * after a failed page load, and which rows open a video player. open() waits for the first
 * question, so the first page has arrived before a test starts. The list node is looked up again
 * on each use, and waitForRows turns "the list has at least n rows" into whether scrolling to
 * index n−1 succeeds.
 */
package com.velnoro.wysh

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import com.velnoro.wysh.server.installQuestionRoutes
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QuestionTest {
    @get:Rule val app = ServerRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * A getter rather than a stored value, so each use finds the list as it is after
     * recomposition.
     */
    private val list get() = compose.onNode(hasScrollToIndexAction())

    private fun open() {
        app.login("1")
        app.launch()
        compose.onNodeWithText("我的").performClick()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("常见问题"))
        compose.onNodeWithText("常见问题").performClick()
        compose.waitUntil(5000) { compose.onAllNodes(hasText("如何签到？")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** waits until the list holds at least [count] rows */
    private fun waitForRows(count: Int) =
        compose.waitUntil(5000) { runCatching { list.performScrollToIndex(count - 1) }.isSuccess }

    @Test
    fun scrollingLoadsNextPagesUntilTheEnd() {
        open()
        // The end marker stays hidden while more pages can still be loaded.
        compose.onNodeWithText("— 没有更多了 —").assertDoesNotExist()
        // Reaching index 9, the last row of a ten-row first page, triggers the next page; 20 rows
        // mean it came in.
        list.performScrollToIndex(9)
        waitForRows(20)
        compose.onNodeWithText("清除缓存？").assertExists()
        // The third page brings the list to 21 rows; after it the list holds the last question and
        // the end marker.
        waitForRows(21)
        list.performScrollToNode(hasText("更新版本？"))
        list.performScrollToNode(hasText("— 没有更多了 —"))
    }

    @Test
    fun loadErrorToastsAndLaterScrollRetries() {
        open()
        var calls = 0
        // slow enough that the loading row is laid out before the failure removes it
        app.server.route("question_list.php") { calls++; Thread.sleep(300); app.server.fail("服务器繁忙，请稍后再试", 500) }
        list.performScrollToIndex(9)
        compose.settle()
        assertEquals("服务器繁忙，请稍后再试", ShadowToast.getTextOfLatestToast())
        // Exactly one request and one toast: the failed page is not retried on its own.
        assertEquals(1 to 1, calls to ShadowToast.shownToastCount())
        compose.onNodeWithText("  加载中...").assertDoesNotExist()
        // Puts the normal question routes back in place of the failing one.
        app.server.installQuestionRoutes()
        // Scrolling away and back to the end is what triggers the load again.
        list.performScrollToIndex(0)
        list.performScrollToIndex(9)
        waitForRows(20)
    }

    @Test
    fun onlyAQuestionWithVideoOpensThePlayer() {
        open()
        compose.onNodeWithText("如何签到？").performClick()
        // Without "关闭", no player opened for a question that has no video.
        compose.onNodeWithText("关闭").assertDoesNotExist()
        compose.onNodeWithText("积分怎么用？").performClick()
        compose.onNodeWithText("关闭").performClick()
        compose.onNodeWithText("关闭").assertDoesNotExist()
    }
}
