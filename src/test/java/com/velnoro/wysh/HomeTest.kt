/*
 * Robolectric tests for the home and featured tabs, whose titles come from the server's
 * articles.json, and for the banner and interstitial ads that UnifiedAdManager.failingTypes can
 * make fail. Paging is checked by scrolling to the last item of a ten-article first page and
 * waiting until the eleventh title exists. hasView walks the classic View tree to find ad labels
 * as TextViews instead of Compose nodes. The featured tab's failure test swaps the article route,
 * then restores it with installHomeRoutes.
 */
package com.velnoro.wysh

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import com.velnoro.wysh.ad.UnifiedAdManager
import com.velnoro.wysh.server.installHomeRoutes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val app = ServerRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Lazy, so the file is read on first use inside a test, after the rules have run; titles[0]
     * and titles[10] open the first and second pages.
     */
    private val titles by lazy { app.server.readData("articles.json").asJsonArray.map { it.asJsonObject["title"].asString } }

    /**
     * failingTypes is shared between tests, so it is emptied after each one to keep a forced
     * failure from leaking into the next.
     */
    @After
    fun clearAdFailures() = UnifiedAdManager.failingTypes.clear()

    private fun waitForText(text: String) =
        compose.waitUntil(5000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** scrolls the first lazy list (the page's own) to the end of the first page, then waits for the second page */
    private fun scrollToEndLoadsNextPage(firstArticleIndex: Int) {
        val list = compose.onAllNodes(hasScrollToIndexAction())[0]
        // Scrolling to firstArticleIndex + 10 must fail before page two loads; with one leading
        // item, index 11 is out of range while only articles 1 to 10 exist.
        assertTrue(runCatching { list.performScrollToIndex(firstArticleIndex + 10) }.isFailure)
        list.performScrollToIndex(firstArticleIndex + 9)
        // Retries the same scroll until it succeeds, which happens once page two has been
        // appended.
        compose.waitUntil(5000) { runCatching { list.performScrollToIndex(firstArticleIndex + 10) }.isSuccess }
        waitForText(titles[10])
    }

    private fun hasView(scenario: ActivityScenario<MainActivity>, label: String): Boolean {
        // Depth-first search that matches a TextView whose text equals label exactly.
        fun find(v: View): Boolean = (v as? TextView)?.text == label || (v is ViewGroup && v.children.any(::find))
        var found = false
        // The block runs on the activity's thread, so the result is passed out through a local
        // var.
        scenario.onActivity { found = find(it.window.decorView) }
        return found
    }

    @Test
    fun homeShowsArticlesAndSportsAndLoadsNextPageAtEnd() {
        app.launch()
        waitForText(titles[0])
        app.server.readData("sports.json").asJsonArray.take(3).forEach {
            compose.onNodeWithText(it.asJsonObject["name"].asString).assertExists()
        }
        scrollToEndLoadsNextPage(1)
    }

    @Test
    fun featuredShowsGridWithFeedAdAndLoadsNextPage() {
        val scenario = app.launch()
        compose.onNodeWithText("精选").performClick()
        waitForText(titles[0])
        assertTrue(hasView(scenario, "信息流广告"))
        scrollToEndLoadsNextPage(1)
    }

    @Test
    fun featuredFailedLoadIsSentOnceAndRetriedOnComingBack() {
        app.launch()
        waitForText(titles[0])
        var calls = 0
        // Replaces the article route with one that counts calls and answers 500, so the featured
        // tab's first load fails.
        app.server.route("article_list.php") { calls++; app.server.fail("服务器繁忙，请稍后再试", 500) }
        val toasts = ShadowToast.shownToastCount()
        compose.onNodeWithText("精选").performClick()
        compose.settle()
        // Exactly one request and one toast: the failed load is not retried while the tab stays
        // open.
        assertEquals(1 to 1, calls to ShadowToast.shownToastCount() - toasts)
        app.server.installHomeRoutes()
        compose.onNodeWithText("首页").performClick()
        compose.onNodeWithText("精选").performClick()
        // With normal routes back, leaving and re-entering the tab must retry the load, and the
        // first title must appear only once, not duplicated.
        compose.waitUntil(5000) { compose.onAllNodesWithText(titles[0]).fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun interstitialShownOnEntryRecordsTimeOnlyWhenLoaded() {
        val prefs = app.context.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE)
        val before = System.currentTimeMillis()
        // The first launch must record a show time no earlier than before; closing the scenario
        // lets the next launch start fresh.
        app.launch().close()
        app.waitFor { prefs.getLong("interstitial_last_shown", 0) >= before }
        prefs.edit().clear().commit()
        UnifiedAdManager.failingTypes += "interstitial"
        app.launch()
        waitForText(titles[0])
        // With the interstitial forced to fail, the cleared timestamp must stay at its default 0.
        assertEquals(0L, prefs.getLong("interstitial_last_shown", 0))
    }

    @Test
    fun bannerShownWhenLoadedAndAbsentAfterFailedLoad() {
        val shown = app.launch()
        waitForText(titles[0])
        assertTrue(hasView(shown, "Banner 广告"))
        shown.close()
        UnifiedAdManager.failingTypes += "banner"
        val failed = app.launch()
        waitForText(titles[0])
        assertFalse(hasView(failed, "Banner 广告"))
    }
}
