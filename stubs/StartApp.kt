/*
 * The start command: runs the app as a user would, in Robolectric, against the stand-in serving
 * the folder -Dstub.data (stubs/data by default). It waits until the data are on the screen, prints
 * the screen's texts and the buttons' descriptions, and writes target/screen.png.
 */
package com.example.antistorm2.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        StubServer(File(System.getProperty("stub.data"))).use {
            val activity = launchMainActivity().get()
            compose.waitUntil(60_000) {
                compose.onAllNodesWithText("Miasto:", substring = true).fetchSemanticsNodes().isNotEmpty() &&
                    compose.onAllNodesWithText("Historyczne przeliczenia").fetchSemanticsNodes().isNotEmpty() &&
                    compose.onAllNodesWithContentDescription("Radar overlay").fetchSemanticsNodes().size == 3
            }
            for (node in compose.onAllNodes(SemanticsMatcher("any") { true }, true).fetchSemanticsNodes()) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[$it]") }
            }
            val view = activity.window.decorView
            val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(screen))
            val png = File(System.getProperty("stub.out"), "screen.png")
            png.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: $png")
        }
    }
}
