package com.example.antistorm2

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.geometry.Offset
import com.example.antistorm2.stubs.StubServer
import com.example.antistorm2.stubs.launchMainActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Jobs 2 to 11 through MainActivity, against the stand-in serving a folder that each test writes. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val data = StandInData()
    private val server = StubServer(data.folder)

    @After
    fun stopServer() = server.close()

    private fun waitFor(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun overlays() = compose.onAllNodesWithContentDescription("Radar overlay").fetchSemanticsNodes().size

    private fun cache() = File(RuntimeEnvironment.getApplication().filesDir, "position_cache.txt")

    private fun clock(minutesLater: Int) = SimpleDateFormat("HH:mm").format(Date((data.timestamp + minutesLater * 60) * 1000))

    @Test
    fun forecastOfTheNearestCity() {
        data.forecast("Poznań", stormProbability = 101, stormTime = 30, rainProbability = 200)
        data.radar()
        launchMainActivity()
        waitFor("Godzina: 13:25")
        waitFor("Miasto: Poznań\n")
        compose.onNodeWithText("⛈️: 50% 30 min. - ${clock(30)}\n", substring = true).assertExists()
        compose.onNodeWithText("🌧️: 100% 20 min. - ${clock(20)}\n", substring = true).assertExists()
    }

    @Test
    fun temperatureOfTheNearestStation() {
        data.forecast("Poznań")
        data.synop(12330, "21.6")
        launchMainActivity()
        waitFor("Temperatura: 22°C")
    }

    @Test
    fun radarLayersOfFrameZeroOverTheMap() {
        data.radar()
        launchMainActivity()
        compose.waitUntil(20_000) { overlays() == 3 }
        compose.onNodeWithContentDescription("Antistorm map").assertExists()
    }
}
