/*
 * Robolectric tests for the hardship-subsidy form (困难补助申请), its records and detail pages, its
 * month picker and the public list (扶贫公示), all reached from the profile tab. Tests seed or read
 * app.server.poverty's configs and applications, submit through the form, and check both toasts
 * and the stored JSON. A file pick is answered by returning a file Uri to the activity's pending
 * for-result request. One test draws the window with native graphics to check the pixels of an
 * image shown in the detail.
 */
package com.velnoro.wysh

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.google.gson.JsonObject
import com.velnoro.wysh.data.model.PovertyConfigData
import com.velnoro.wysh.server.poverty
import com.velnoro.wysh.ui.screens.poverty.loadPovertyConfig
import java.io.File
import java.time.Duration
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PovertyTest {
    @get:Rule val app = ServerRule()
    @get:Rule val compose = createEmptyComposeRule()

    private fun open(menu: String): ActivityScenario<MainActivity> {
        app.login("1")
        val scenario = app.launch()
        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithText(menu).performClick()
        return scenario
    }

    private fun openForm() = open("困难补助申请").also { compose.waitUntil(5000) { exists("管区 *") } }

    /**
     * Returns false when nothing matches instead of failing, so it works both inside waitUntil and
     * in plain assertions.
     */
    private fun exists(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Scrolls the field into view and replaces its text, so repeated calls overwrite earlier input
     * instead of appending.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextReplacement(text)

    private fun submit() = compose.onNodeWithText("确认提交").performScrollTo().performClick()

    /**
     * Appends a row straight to the server's list; every seeded row gets the same mobile and
     * createTime.
     */
    private fun addApplication(id: Int, user: String, monthly: String, status: String, name: String = "张三") =
        app.server.poverty.applications.add(JsonObject().apply {
            addProperty("id", id); addProperty("user_id", user); addProperty("monthly", monthly); addProperty("realname", name)
            addProperty("mobile", "13800000001"); addProperty("status", status); addProperty("createTime", 1762041600)
        })

    /**
     * Returns whether the first scrollable could reach a node with the text, so items that are not
     * yet loaded give false instead of failing the test.
     */
    private fun scrollTo(text: String) = runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun validSubmissionIsStoredAndShownInRecords() {
        val scenario = openForm()
        compose.onNodeWithText("每月可申请一次，请如实填写").assertExists()
        // The default config must hide 职务 while showing 地址.
        assertEquals(false, exists("职务"))
        compose.onNodeWithText("地址").assertExists()
        type("管区 *", "三管区")
        type("身份证号 *", "110105194912310021")
        type("银行卡号 *", "6222020200112233445")
        type("开户银行 *", "农业银行")
        // A 40x30 solid red PNG, so any pixel of the displayed picture can be compared with
        // Color.RED.
        val proof = File(app.context.cacheDir, "proof.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Three known bytes, so the upload can be compared byte for byte on the server.
        val video = File(app.context.cacheDir, "home-visit.mp4").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        listOf(proof, video).forEach { file ->
            compose.onNodeWithText("添加文件").performScrollTo().performClick()
            scenario.onActivity {
                // Takes the request that 添加文件 started and answers it with RESULT_OK and the file's
                // Uri, as a file picker would.
                val request = shadowOf(it).nextStartedActivityForResult
                shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            }
            compose.onNodeWithText(file.name).assertExists()
        }
        submit()
        compose.waitUntil(5000) { exists("新申请") }
        assertEquals("申请提交成功，请等待审核", ShadowToast.getTextOfLatestToast())
        val stored = app.server.poverty.applications.last()
        assertEquals(listOf("1", "三管区", "new", 2), listOf(stored["user_id"].asString, stored["guanqu"].asString, stored["status"].asString, stored["documents"].asJsonArray.size()))
        // The video must be stored under this name with exactly the bytes 1, 2, 3.
        assertEquals(listOf(1, 2, 3), app.server.uploads.getValue("poverty_3_1.mp4").map { it.toInt() })
        // the detail offers the .mp4 as a video and shows the picture's pixels, fetched from the stand-in
        compose.onNodeWithText("新申请").performClick()
        compose.onNodeWithContentDescription("播放视频").performScrollTo()
        // The image centre in window coordinates is used below to sample the same spot in a
        // drawing of the decor view.
        val center = compose.onNodeWithContentDescription("证明资料图片").performScrollTo().fetchSemanticsNode().boundsInWindow.center
        compose.waitUntil(5000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) // the clock runs the picture's crossfade
            var pixel = 0
            scenario.onActivity {
                val view = it.window.decorView
                // Draws the whole decor view into a fresh bitmap on the activity's thread; the
                // wait ends once the sampled pixel is the proof's red.
                val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { b -> view.draw(Canvas(b)) }
                pixel = shot.getPixel(center.x.toInt(), center.y.toInt())
            }
            pixel == Color.RED
        }
    }

    @Test
    fun eachValidationRuleStopsTheSubmission() {
        openForm()
        // Counted first, so the final check proves that no rule let a row through.
        val before = app.server.poverty.applications.size
        // Each step changes one field and expects that field's message; the last blanks the real
        // name while no file is attached yet, so a blank name is reported ahead of the missing
        // proof.
        listOf(
            { type("手机号 *", "12345678901") } to "请输入正确的手机号",
            { type("手机号 *", "13800000001") } to "请输入管区",
            { type("管区 *", "三管区"); type("身份证号 *", "1101051949") } to "请输入正确的身份证号",
            { type("身份证号 *", "11010519491231002X"); type("银行卡号 *", "62220202") } to "请输入正确的银行卡号",
            { type("银行卡号 *", "6222020200112233445"); type("开户银行 *", "") } to "请输入开户银行",
            { type("开户银行 *", "农业银行") } to "请上传至少一份证明资料",
            { type("真实姓名 *", " ") } to "请输入真实姓名"
        ).forEach { (edit, message) ->
            edit()
            submit()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // Gives any stray request time to reach the server before the count is compared.
        Thread.sleep(300)
        assertEquals(before, app.server.poverty.applications.size)
    }

    @Test
    fun isForm2MakesTheFormReadOnly() {
        // Set before opening, so the form loads user 1's config with isForm 2 and must come up
        // read-only.
        app.server.poverty.configs.getValue("1").addProperty("isForm", 2)
        open("困难补助申请")
        compose.waitUntil(5000) { exists("材料认证：认证人员") }
        compose.onNodeWithText("管区 *").assertIsNotEnabled()
        compose.onNodeWithText("确认提交").assertIsNotEnabled()
    }

    @Test
    fun monthPickerOffersOnlyPastMonthsOfTheCurrentYear() {
        openForm()
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH) + 1
        compose.onNodeWithContentDescription("选择月份").performClick()
        // January has no earlier month in the same year, so the test switches the picker back to
        // the current year, checks that 1月 is disabled, and stops.
        if (month == 1) {
            compose.onNodeWithText("${year - 1}年").performClick()
            compose.onNodeWithText("${year}年").performClick()
            compose.onNodeWithText("1月").assertIsNotEnabled()
            return
        }
        // After picking last month its label must appear twice, and the current month is not
        // offered; in June, 5月 shows twice and 6月 is absent.
        compose.onNodeWithText("${month - 1}月").performClick()
        compose.onAllNodesWithText("${month - 1}月").assertCountEquals(2)
        assertEquals(false, exists("${month}月"))
        compose.onAllNodesWithText("1月").onLast().performClick()
        compose.onNodeWithText("确定").performClick()
        // Picking 1月 and confirming must write the value as the four-digit year followed by 01.
        compose.onNodeWithText("%04d01".format(year)).assertExists()
    }

    @Test
    fun recordsLoadMoreAppendsTheNextPage() {
        (1..11).forEach { addApplication(10 + it, "1", "2024%02d".format(it), "new") }
        // Eleven seeded rows for 202401 to 202411 fill the first page, so the 202510 row is
        // reached only through 加载更多.
        openForm()
        compose.onNodeWithText("申请记录").performClick()
        compose.waitUntil(5000) { exists("申请月份：202411") }
        scrollTo("加载更多")
        assertEquals(false, exists("申请月份：202510"))
        compose.onNodeWithText("加载更多").performClick()
        compose.waitUntil(5000) { scrollTo("申请月份：202510") }
        // Rows from the first page must still be reachable, so the next page is appended instead
        // of replacing the first.
        assertEquals(true, scrollTo("申请月份：202411"))
    }

    @Test
    fun detailShowsRowsAndDocuments() {
        openForm()
        compose.onNodeWithText("申请记录").performClick()
        compose.waitUntil(5000) { exists("已打款") }
        compose.onNodeWithText("申请月份：202510").performClick()
        compose.waitUntil(5000) { exists("工商银行城东支行") }
        listOf("202510", "一管区", "11010519491231002X", "300", "工商银行城东支行").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithContentDescription("播放视频").performScrollTo().assertExists()
        compose.onNodeWithContentDescription("证明资料图片").performScrollTo().performClick()
        compose.onNodeWithContentDescription("查看图片").performClick()
        compose.onNodeWithContentDescription("查看图片").assertDoesNotExist()
    }

    @Test
    fun configRequestWithTheTokenGoesOverHttps() {
        app.login("1")
        // With the wysh.server property cleared, the logged request URL must use https.
        System.clearProperty("wysh.server")
        // Calls the loader directly with a state holder, as UserManager.getPovertyConfig does.
        runBlocking { loadPovertyConfig(app.context, mutableStateOf<PovertyConfigData>(PovertyConfigData())) }
        assertTrue(ShadowLog.getLogsForTag("NetworkUtils").any { it.msg == "🌐 POST https://api.example/wysh/api/poverty_config.php" })
    }

    @Test
    fun publicListShowsTheMonthAndLoadsMoreOnScroll() {
        // Last month as yyyyMM; Calendar turns January back into December of the previous year.
        val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }
        val month = "%04d%02d".format(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH) + 1)
        (1..15).forEach { addApplication(100 + it, "2", month, "passed", "公示人$it") }
        // An unreviewed row in the same month that must stay hidden, since only passed rows are
        // public.
        addApplication(200, "2", month, "new", "未审核人")
        open("扶贫公示")
        compose.waitUntil(5000) { exists("公示人1") }
        compose.onNodeWithText(month).assertExists()
        // Index 11 lies near the end of the first page, and reaching it is expected to load the
        // rest of the 15 passed rows.
        compose.onNode(hasScrollAction()).performScrollToIndex(11)
        compose.waitUntil(5000) { scrollTo("公示人15") }
        // The first row must still be present after the next page arrives, and the unreviewed row
        // must never appear.
        assertEquals(listOf(true, false), listOf(scrollTo("公示人1"), scrollTo("未审核人")))
    }
}
