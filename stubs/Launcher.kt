/*
 * The host's part of a start, as Android does it and nothing more: the manifest's provider (the
 * process lifecycle start-up) is created at process start, which Robolectric leaves out, and
 * MainActivity is launched as the launcher launches it. Used by the start command and the tests.
 */
package com.example.antistorm2.stubs

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.startup.InitializationProvider
import com.example.antistorm2.MainActivity
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

fun launchMainActivity(): ActivityController<MainActivity> {
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.example.antistorm2.androidx-startup")
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/** The view that holds the activity's Compose content: its semantics are read and it is drawn. */
fun MainActivity.composeView(): View =
    (findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0)
