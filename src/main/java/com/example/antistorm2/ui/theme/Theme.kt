/*
 * Wraps the given content in MaterialTheme with its default colours, typography and shapes.
 */
package com.example.antistorm2.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun Antistorm2Theme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
