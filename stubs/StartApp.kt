/*
 * The start command: runs the app as a user would, in Robolectric, against the stand-in serving
 * the folder -Dstub.data (stubs/data by default). It runs the main looper until the data are on the
 * screen (60 s at most), prints the screen's texts and the buttons' descriptions, and writes
 * target/screen.png.
 */
package com.example.antistorm2.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    private fun SemanticsNode.lines(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }) +
            children.flatMap { it.lines() }

    @Test
    fun start() {
        StubServer(File(System.getProperty("stub.data"))).use {
            val activity = launchMainActivity().get()
            val compose = activity.composeView()
            fun lines() = (compose as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode.lines()
            val end = System.currentTimeMillis() + 60_000
            fun loaded() = lines().let { shown ->
                shown.any { it.startsWith("Miasto:") } && "Historyczne przeliczenia" in shown && shown.count { it == "[Radar overlay]" } == 3
            }
            while (System.currentTimeMillis() < end && !loaded()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            lines().forEach(::println)
            val screen = Bitmap.createBitmap(compose.width, compose.height, Bitmap.Config.ARGB_8888)
            compose.draw(Canvas(screen))
            val png = File(System.getProperty("stub.out"), "screen.png")
            png.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: $png")
        }
    }
}
