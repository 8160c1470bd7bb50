/*
 * Handles transform gestures on a shared zoom and pan, keeping zoom between 1x and 5x and ignoring
 * rotation.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class ImageTransformAction(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>
) : (Float, Offset, Float) -> Unit {
    override fun invoke(zoomChange: Float, panChange: Offset, rotationChange: Float) {
        // Zoom compounds multiplicatively, then clamps: 4 × 1.5 = 6 becomes 5, and 1.2 × 0.5 = 0.6
        // becomes 1.
        val newScale = (scale.value * zoomChange).coerceIn(1f, 5f)
        scale.value = newScale

        // Panning accumulates only while zoomed in; back at 1x the offset resets to zero, so the
        // image recentres.
        offset.value = if (newScale > 1f) {
            offset.value + panChange
        } else {
            Offset.Zero
        }
    }
}
