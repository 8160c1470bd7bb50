/*
 * Tests the daily task screen: filling a task's fields, attaching a screenshot through the system
 * picker, and submitting to StubServer, which records each accepted submission with its image
 * bytes. openTask waits for the task title and the picker button, so the form is loaded. pickImage
 * answers the app's ACTION_GET_CONTENT request with a content URI whose stream the shadow resolver
 * serves from the given bytes.
 */
package com.velnoro.wysh

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class TaskTest {
    @get:Rule val app = ServerRule()
    @get:Rule val compose = createEmptyComposeRule()

    private fun openTask(title: String): ActivityScenario<MainActivity> {
        app.login("1")
        val scenario = app.launch()
        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithText("每日任务").performClick()
        compose.waitUntil(5000) { compose.onAllNodes(hasText(title)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(title).performClick()
        compose.waitUntil(5000) { listOf("选择截图", title).all { compose.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() } }
        return scenario
    }

    private fun submit() = compose.onNodeWithText("提交任务").performScrollTo().performClick()

    private fun fill(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    /** picks an image through the system picker's result */
    private fun pickImage(scenario: ActivityScenario<MainActivity>, bytes: ByteArray) {
        compose.onNodeWithText("选择截图").performClick()
        val uri = Uri.parse("content://media/picked/1")
        scenario.onActivity {
            // The stream must be registered before the result is delivered, since the app reads
            // the URI when it gets the result.
            shadowOf(it.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
            val request = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT to "image/*", request.intent.action to request.intent.type)
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        // The button label changes once an image has been read.
        compose.waitUntil(5000) { compose.onAllNodes(hasText("重新选择截图")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun listsTasksAndSubmitsScreenshot() {
        val scenario = openTask("填写问卷")
        // The task list is hidden while the form is open and comes back after a successful submit.
        compose.onNodeWithText("关注公众号").assertDoesNotExist()
        fill("姓名", "张三")
        fill("手机号", "13800000001")
        pickImage(scenario, byteArrayOf(1, 2, 3))
        submit()
        app.waitFor { ShadowToast.getTextOfLatestToast() == "提交成功，等待审核" }
        val (submission, image) = app.server.taskSubmissions.single()
        // Fields are sent as field_1, field_2 in form order, together with the user and this
        // task's t_id of 3.
        assertEquals("""{"user_id":"1","t_id":3,"field_1":"张三","field_2":"13800000001"}""", submission.toString())
        assertTrue(image.contentEquals(byteArrayOf(1, 2, 3)))
        compose.waitUntil(5000) { compose.onAllNodes(hasText("关注公众号")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun requiredFieldAndScreenshotAreCheckedBeforeSending() {
        openTask("关注公众号")
        submit()
        // The checks run on the device in order, required fields first and then the screenshot, so
        // nothing reaches the server.
        assertEquals("请输入微信昵称", ShadowToast.getTextOfLatestToast())
        fill("微信昵称", "小张")
        submit()
        assertEquals("请上传截图", ShadowToast.getTextOfLatestToast())
        assertTrue(app.server.taskSubmissions.isEmpty())
    }

    @Test
    fun serverRefusalShowsItsMessage() {
        val scenario = openTask("分享文章")
        // An empty image gets past the local check but the server refuses it.
        pickImage(scenario, ByteArray(0))
        submit()
        app.waitFor { ShadowToast.getTextOfLatestToast() == "截图不能为空" }
        // Removing every token makes the server treat the login as expired.
        app.server.tokens.clear()
        submit()
        app.waitFor { ShadowToast.getTextOfLatestToast() == "登录已过期，请重新登录" }
        // After a refusal the form stays open.
        compose.onNodeWithText("上传截图").assertExists()
        assertTrue(app.server.taskSubmissions.isEmpty())
    }
}
