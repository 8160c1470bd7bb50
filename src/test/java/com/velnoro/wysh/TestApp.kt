package com.velnoro.wysh

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.velnoro.wysh.server.StubServer
import com.velnoro.wysh.utils.UserManager
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Starts a fresh server stand-in for each test and points `wysh.server` at it. */
class ServerRule : ExternalResource() {
    lateinit var server: StubServer
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    override fun before() {
        server = StubServer()
        System.setProperty("wysh.server", server.start())
    }

    override fun after() {
        // Close the app and let late replies land: a Compose dispatch still queued when Robolectric clears the
        // main looper (or a window it removes then) leaves Compose's dispatcher stuck for every later test.
        scenarios.forEach { it.close() }
        repeat(10) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idle() }
        server.stop()
        System.clearProperty("wysh.server")
    }

    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** logs [userId] in as the login screen stores it */
    fun login(userId: String) {
        val u = server.users.getValue(userId)
        UserManager.saveUser(context, userId, server.issueToken(userId), u["nickname"].asString, u["phone"].asString, u["role"].asInt)
    }

    /** starts MainActivity, by default with the privacy consent already given */
    fun launch(agreed: Boolean = true): ActivityScenario<MainActivity> {
        context.getSharedPreferences("privacy_policy_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("privacy_policy_agreed", agreed).putInt("privacy_policy_version", if (agreed) 1 else 0).commit()
        return ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }
    }

    /** runs the main looper until [done] holds (network replies arrive from IO threads) */
    fun waitFor(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}

/** lets [ms] pass with the main looper and Compose running, so that requests nobody asked for would be sent */
fun ComposeTestRule.settle(ms: Long = 2000) =
    repeat((ms / 50).toInt()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); waitForIdle() }

/** waits until a node with [text] is shown */
fun ComposeTestRule.waitText(text: String) =
    waitUntil(15000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
