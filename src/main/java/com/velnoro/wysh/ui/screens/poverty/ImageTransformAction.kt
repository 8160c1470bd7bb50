package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.ui.geometry.Offset

class ImageTransformAction(
    private val scale: androidx.compose.runtime.MutableState<Float>,
    private val offset: androidx.compose.runtime.MutableState<Offset>
) : (Float, Offset, Float) -> Unit {
    override fun invoke(zoomChange: Float, panChange: Offset, rotationChange: Float) {
        val newScale = (scale.value * zoomChange).coerceIn(1f, 5f)
        scale.value = newScale

        offset.value = if (newScale > 1f) {
            offset.value + panChange
        } else {
            Offset.Zero
        }
    }
}
