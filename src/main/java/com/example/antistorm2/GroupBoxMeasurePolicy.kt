/*
 * Lays out a box from exactly two children: the content takes the box's whole size, and the label
 * sits on the content's top edge, 16dp from the left. Both children are measured with minimums
 * cleared, so each may be smaller than the incoming constraints.
 */
package com.example.antistorm2

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

// Układ GroupBox: treść oraz etykieta nałożona na jej górną krawędź
internal object GroupBoxMeasurePolicy : MeasurePolicy {
    /**
     * Child order matters: index 0 is the content and index 1 is the label; fewer than two
     * children throws.
     */
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        val contentPlaceable = measurables[0].measure(
            constraints.copy(
                minWidth = 0,
                minHeight = 0
            )
        )

        val labelPlaceable = measurables[1].measure(
            constraints.copy(
                minWidth = 0,
                minHeight = 0
            )
        )

        // Ustawienie rozmiaru groupBox równego rozmiarowi content
        return layout(contentPlaceable.width, contentPlaceable.height) {

            contentPlaceable.placeRelative(0, 0)
            // Centers the label vertically on the top edge; a 20px label gives -10.
            val yOffSet: Int = -labelPlaceable.height / 2
            labelPlaceable.placeRelative(
                16.dp.roundToPx(),
                yOffSet
            )
        }
    }
}
