/*
 * Starts the app at the privacy consent screen and accepts it. It then prints every text in the
 * semantics trees and saves a PNG of the activity window to target/screenshot.png, asserting
 * nothing more. NATIVE graphics mode makes drawing the view produce real pixels.
 */
package com.velnoro.wysh

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isRoot
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: `mvn test -Dtest=StartApp` runs the app under Robolectric against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val app = ServerRule()
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val scenario = app.launch(agreed = false)
        compose.onNodeWithText("同意").performClick()
        compose.waitForIdle()
        // Leaves time for server replies from IO threads to arrive between the two idles.
        Thread.sleep(1000)
        compose.waitForIdle()
        // Walks each root one level at a time: ifEmpty gives null once a level has no children,
        // which ends the sequence, and flatten yields every node.
        val texts = compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
        }.flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
        println("== Screen texts:\n" + texts.joinToString("\n"))
        val file = File("target/screenshot.png")
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap takes the decor view's laid-out size.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("== Screenshot: ${file.absolutePath}")
    }
}
