/*
 * Checks the very first start with no StubServer running, so every request fails. The loading text
 * and the three buttons must still appear. The default position must already be saved to the cache
 * file. The process lifecycle must be RESUMED, which relies on the start-up provider that
 * launchMainActivity creates.
 */
package com.example.antistorm2

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.example.antistorm2.stubs.launchMainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 1: the start, with nothing served yet. Its own class, as the process lifecycle is per JVM. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startShowsLoadingAndButtonsAndSavesTheDefaultPosition() {
        val activity = launchMainActivity().get()
        compose.onNodeWithText("Loading...", substring = true).assertExists()
        compose.onNodeWithContentDescription("Play animation").assertExists()
        compose.onNodeWithContentDescription("Manual refresh").assertExists()
        compose.onNodeWithContentDescription("Location").assertExists()
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().lifecycle.currentState)
        // The default latitude and longitude, on two lines.
        assertEquals("52.39757785795581\n16.9217876411375", File(activity.filesDir, "position_cache.txt").readText())
    }
}
