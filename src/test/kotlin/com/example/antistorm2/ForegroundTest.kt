/*
 * Checks that coming back from the background fetches the forecast again. The server first serves
 * a storm byte of 100, shown halved as 50%. While the app is stopped, the file is rewritten to 60,
 * so seeing 30% after resuming proves a new fetch.
 */
package com.example.antistorm2

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.example.antistorm2.stubs.StubServer
import com.example.antistorm2.stubs.launchMainActivity
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 12. Its own class, as the process lifecycle is per JVM. */
@RunWith(RobolectricTestRunner::class)
class ForegroundTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun waitFor(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun backFromTheBackgroundRefreshes() {
        val data = StandInData()
        data.forecast("Poznań", stormProbability = 100)
        StubServer(data.folder).use {
            val activity = launchMainActivity()
            waitFor("⛈️: 50%")
            activity.pause().stop()
            // The process counts as stopped 700 ms after its last activity stops.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            data.forecast("Poznań", stormProbability = 60)
            activity.start().resume()
            waitFor("⛈️: 30%")
        }
    }
}
