/*
 * Checks the map's starting position and its pinch-zoom limit on really drawn pixels. The map
 * image is blue with a red 3×3 spot at the user's point. Sampling pixels at and beside the map's
 * centre therefore shows whether the spot is centred and how far it has grown. Frames are driven
 * by advancing the main looper in 20 ms slices.
 */
package com.example.antistorm2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.example.antistorm2.stubs.StubServer
import com.example.antistorm2.stubs.composeView
import com.example.antistorm2.stubs.launchMainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Job 4, without Compose's test clock: the map's centring runs once the box is measured, which
 * only Android's own frame order gives. A phone held upright, so the map's box is taller than wide.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class MapTest {
    /**
     * Runs 20 ms of queued main-looper work, the unit in which this test lets frames happen.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Searches the semantics tree depth-first for the first node whose content description
     * contains the text.
     */
    private fun SemanticsNode.find(description: String): SemanticsNode? =
        if (config.getOrNull(SemanticsProperties.ContentDescription)?.contains(description) == true) this
        else children.firstNotNullOfOrNull { it.find(description) }

    @Test
    fun mapCentredOnTheUserAtSixTimesAndPinchZoomStopsAtTenTimes() {
        val data = StandInData()
        // The map is blue; the user's spot is red.
        data.png("antistorm.eu/map/final-map.png", 0xFF0000FF.toInt(), 0xFFFF0000.toInt())
        StubServer(data.folder).use {
            val activity = launchMainActivity().get()
            val compose = activity.composeView()
            fun map() = (compose as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode.find("Antistorm map")
            val end = System.currentTimeMillis() + 20_000
            // Waits up to 20 s for the map to appear, then runs ten more slices so the centring
            // after measurement has happened.
            while (map() == null && System.currentTimeMillis() < end) idle()
            repeat(10) { idle() }
            val middle = map()!!.boundsInWindow.center
            fun red(dx: Int): Boolean {
                val screen = Bitmap.createBitmap(compose.width, compose.height, Bitmap.Config.ARGB_8888)
                compose.draw(Canvas(screen))
                return screen.getPixel(middle.x.toInt() + dx, middle.y.toInt()) == 0xFFFF0000.toInt()
            }
            // At the starting zoom the spot covers the centre but not the pixel 12 px to its
            // right.
            assertEquals(listOf(true, false), listOf(red(0), red(12)))

            // Two fingers spread from 20 px apart to 500 px, one above the other, around the user's
            // spot: it stays in the middle and grows, up to 10x.
            pinch(activity.window.decorView, middle, 10f, 250f)
            repeat(10) { idle() }
            // After the pinch the spot reaches 12 px but not 20 px, which bounds the zoom from
            // both sides.
            assertEquals(listOf(true, true, false), listOf(red(0), red(12), red(20)))
        }
    }

    /**
     * Pointer 0 sits spread px above the middle and pointer 1 the same distance below, so their
     * midpoint never moves. The second pointer's down and up carry index 1 in the action's
     * pointer-index bits.
     */
    private fun pinch(view: View, middle: Offset, from: Float, to: Float) {
        val down = SystemClock.uptimeMillis()
        fun event(action: Int, count: Int, spread: Float) {
            val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val coords = Array(count) {
                MotionEvent.PointerCoords().apply { x = middle.x; y = middle.y + (if (it == 0) -spread else spread); pressure = 1f; size = 1f }
            }
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
            idle()
        }
        event(MotionEvent.ACTION_DOWN, 1, from)
        event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from)
        // Ten even steps: step 5 gives 10 + 240 × 5 / 10 = 130 px per finger. The final span is 25
        // times the first.
        for (step in 1..10) event(MotionEvent.ACTION_MOVE, 2, from + (to - from) * step / 10)
        event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to)
        event(MotionEvent.ACTION_UP, 1, to)
    }
}
