/*
 * Drives MainActivity end to end in Robolectric. Each test gets a fresh temporary folder from
 * StandInData and a StubServer serving it, and writes only the answers it needs. It then waits on
 * Compose texts and content descriptions for the expected screen. A file left out is answered with
 * 404, which is how a test makes that request fail. The position cache is read and written
 * directly to check what the app saved.
 */
package com.example.antistorm2

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.antistorm2.stubs.StubServer
import com.example.antistorm2.stubs.launchMainActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 2, 3 and 5 to 11 through MainActivity, against the stand-in serving a folder that each test writes. */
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

    /**
     * Local HH:mm of the timestamp plus some minutes. The timestamp is in seconds, hence the × 60
     * and × 1000.
     */
    private fun clock(minutesLater: Int) = SimpleDateFormat("HH:mm").format(Date((data.timestamp + minutesLater * 60) * 1000))

    @Test
    fun forecastOfTheNearestCity() {
        // A storm byte of 101 halves to 50% and a rain byte of 200 to 100%. The rain time is fixed
        // at 20 min by StandInData.
        data.forecast("Poznań", stormProbability = 101, stormTime = 30, rainProbability = 200)
        data.radar()
        launchMainActivity()
        waitFor("Godzina: 13:25")
        waitFor("Miasto: Poznań\n")
        // Each line is expected to hold the chance, the minutes, and the clock time that many
        // minutes after the timestamp.
        compose.onNodeWithText("⛈️: 50% 30 min. - ${clock(30)}\n", substring = true).assertExists()
        compose.onNodeWithText("🌧️: 100% 20 min. - ${clock(20)}\n", substring = true).assertExists()
    }

    @Test
    fun temperatureOfTheNearestStation() {
        data.forecast("Poznań")
        // The test expects 12330 to be the station nearest the default Poznań position, and 21.6
        // to be shown rounded to 22.
        data.synop(12330, "21.6")
        launchMainActivity()
        waitFor("Temperatura: 22°C")
    }

    @Test
    fun radarLayersOfFrameZeroOverTheMap() {
        data.radar()
        launchMainActivity()
        // The overlays are counted by content description, so this uses waitUntil rather than
        // waitFor.
        compose.waitUntil(20_000) { overlays() == 3 }
        compose.onNodeWithContentDescription("Antistorm map").assertExists()
    }

    @Test
    fun animationStepsFromTheLastFrameBackAndPauseShowsFrameZero() {
        data.radar()
        launchMainActivity()
        compose.waitUntil(20_000) { overlays() == 3 }
        Thread.sleep(1000) // the other frames' layers
        compose.waitForIdle()
        // From here the test clock moves only when advanced, so each 500 ms advance below is one
        // animation step.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithContentDescription("Play animation").performClick()
        compose.mainClock.advanceTimeBy(100)
        // Playing starts at the oldest frame, 13:05, the last name in the list. It steps forward
        // to 13:25 and then wraps back to 13:05.
        for (time in listOf("13:05", "13:10", "13:15", "13:20", "13:25", "13:05")) {
            compose.onNodeWithText("Godzina: $time").assertExists()
            compose.mainClock.advanceTimeBy(500)
        }
        compose.onNodeWithContentDescription("Pause animation").performClick()
        compose.mainClock.advanceTimeBy(1000)
        // After pausing, the newest frame, 13:25, is shown again.
        compose.onNodeWithText("Godzina: 13:25").assertExists()
    }

    @Test
    fun rainStrengthAndTimeLeftAtTheUsersPixel() {
        data.forecast("Poznań", stormProbability = 0, rainProbability = 50)
        // The user's pixel has red 3 and blue 40. These match the expected 3 h left, and 40 dBz in
        // the silny band giving 11.5 mm/h.
        data.radar(sumTimeLeft = 0xFF030028.toInt())
        launchMainActivity()
        waitFor("Siła opadu: silny (11.5 mm/h)")
        compose.onNodeWithText("Pozostały czas: 3 h", substring = true).assertExists()
    }

    @Test
    fun historyChartOfTheFiveFrames() {
        // Each frame's coded pixel carries one of these values in its blue channel. The chart is
        // expected to label each as that many minutes.
        data.radar(coded = listOf(10, 20, 30, 40, 50))
        launchMainActivity()
        waitFor("Historyczne przeliczenia")
        for (minutes in listOf(10, 20, 30, 40, 50)) compose.onNodeWithText("$minutes min.").assertExists()
    }

    @Test
    fun manualRefreshFetchesAgain() {
        data.forecast("Poznań", stormProbability = 100)
        launchMainActivity()
        waitFor("⛈️: 50%")
        // The file changes under the running app, so only a fetch triggered by the refresh button
        // can show 60 halved to 30%.
        data.forecast("Poznań", stormProbability = 60)
        compose.onNodeWithContentDescription("Manual refresh").performClick()
        waitFor("⛈️: 30%")
    }

    /** Starts the app, taps the location button and answers the permission request; a granted request gets a fix in Kraków. */
    private fun requestLocation(grants: (String) -> Boolean, provider: String = LocationManager.GPS_PROVIDER) {
        val activity = launchMainActivity().get()
        compose.onNodeWithContentDescription("Location").performClick()
        val locationManager = shadowOf(activity.getSystemService(LocationManager::class.java)).apply { setProviderEnabled(provider, true) }
        val request = shadowOf(activity).lastRequestedPermission
        // Only the permissions the predicate accepts are granted in the shadow. The result array
        // mirrors this, so the shadow's state and the callback agree.
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions.filter(grants).toTypedArray())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            request.requestedPermissions.map { if (grants(it)) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }.toIntArray())
        val krakow = Location(provider).apply {
            latitude = 50.06; longitude = 19.959; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        locationManager.simulateLocation(krakow)
    }

    @Test
    fun grantedLocationBecomesThePositionIsSavedAndFetched() {
        data.forecast("Kraków")
        requestLocation({ true })
        waitFor("Miasto: Kraków")
        // The granted fix replaces the default position and is saved as latitude, a line break,
        // then longitude.
        assertEquals("50.06\n19.959", cache().readText())
    }

    @Test
    fun approximateLocationAloneComesFromTheNetwork() {
        data.forecast("Kraków")
        requestLocation({ it == Manifest.permission.ACCESS_COARSE_LOCATION }, LocationManager.NETWORK_PROVIDER)
        waitFor("Miasto: Kraków")
    }

    @Test
    fun refusedLocationKeepsThePosition() {
        data.forecast("Poznań")
        requestLocation({ false })
        waitFor("Miasto: Poznań")
        // A refusal keeps the default Poznań position, the same one at which StandInData places
        // its spot.
        assertEquals("52.39757785795581\n16.9217876411375", cache().readText())
    }

    @Test
    fun nextStartUsesTheSavedPosition() {
        data.forecast("Kraków")
        cache().writeText("50.06\n19.959")
        launchMainActivity()
        waitFor("Miasto: Kraków")
    }

    @Test
    fun unreadableCacheIsOverwrittenWithTheCurrentPosition() {
        data.forecast("Poznań")
        // Two lines that are not numbers, which the test expects to be replaced with the default
        // position.
        cache().writeText("north\nsouth")
        launchMainActivity()
        waitFor("Miasto: Poznań")
        assertEquals("52.39757785795581\n16.9217876411375", cache().readText())
    }

    @Test
    fun failedForecastKeepsLoadingAndUnknownTimesHideTheChart() {
        // No forecast file is written, so that request gets a 404. Every frame's coded value is
        // 255.
        data.radar(coded = List(5) { 255 })
        launchMainActivity()
        compose.waitUntil(20_000) { overlays() == 3 }
        Thread.sleep(1000)
        compose.waitForIdle()
        compose.onNodeWithText("Loading...", substring = true).assertExists()
        compose.onNodeWithText("Historyczne przeliczenia").assertDoesNotExist()
    }

    @Test
    fun malformedForecastAndSynopKeepLoadingWithoutACrash() {
        data.text("antistorm.eu/webservice.php?id=${Miasta().miastaArr.indexOf("Poznań")}", "<html>busy</html>")
        data.text("danepubliczne.imgw.pl/api/data/synop/id/12330", """{"id_stacji":"12330"}""")
        data.radar()
        launchMainActivity()
        compose.waitUntil(20_000) { overlays() == 3 }
        Thread.sleep(1000)
        compose.waitForIdle()
        compose.onNodeWithText("Loading...", substring = true).assertExists()
    }

    @Test
    fun failedImagesLeaveOutTheMapLayersRainAndChart() {
        data.forecast("Poznań")
        data.radar()
        // Deleting every PNG makes all image requests 404, while the text answers remain.
        data.folder.walk().filter { it.name.endsWith(".png") }.forEach { it.delete() }
        launchMainActivity()
        // The time and the city still appear because they come from text answers. Only the
        // image-based parts are expected to be absent.
        waitFor("Godzina: 13:25")
        Thread.sleep(1000)
        compose.waitForIdle()
        compose.onNodeWithText("Miasto: Poznań", substring = true).assertExists()
        compose.onNodeWithContentDescription("Antistorm map").assertDoesNotExist()
        compose.onNodeWithText("Siła opadu", substring = true).assertDoesNotExist()
        compose.onNodeWithText("Historyczne przeliczenia").assertDoesNotExist()
        assertEquals(0, overlays())
    }
}
