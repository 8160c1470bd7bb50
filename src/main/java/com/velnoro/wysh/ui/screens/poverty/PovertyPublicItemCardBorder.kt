/*
 * Paints a thin light-grey outline for one card in a stacked list, as a function handed to a
 * draw-behind modifier. It reads only the index and total it was built with, plus the current
 * canvas size, so it keeps no other state between draws.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

// Draws the side borders of every item; the first and last items also get a top or bottom edge with rounded corners.
internal class PovertyPublicItemCardBorder(
    private val index: Int,
    private val total: Int
) : (DrawScope) -> Unit {
    /**
     * Pixel sizes are recomputed from the scope's density on every call, so the outline stays 1 dp
     * wide with a 12 dp corner on any screen; at density 2 the stroke is 2 px and the radius 24
     * px.
     */
    override fun invoke(drawScope: DrawScope) {
        val strokeWidth = with(drawScope) { 1.dp.toPx() }
        val radius = with(drawScope) { 12.dp.toPx() }
        val borderColor = Color(0xFFE5E7EB)
        val width = drawScope.size.width
        val height = drawScope.size.height

        // Both side lines span the full height at every index, so stacked middle cards join into
        // one unbroken pair of edges.
        drawScope.drawLine(borderColor, Offset(0f, 0f), Offset(0f, height), strokeWidth)
        drawScope.drawLine(borderColor, Offset(width, 0f), Offset(width, height), strokeWidth)

        // Only index 0 gets a top edge; when total is 1 this branch and the bottom one both run,
        // closing all four sides.
        if (index == 0) {
            // The straight edge stops one radius short of each side to leave room for the arcs;
            // with a 24 px radius on a 300 px card it runs from x 24 to x 276.
            drawScope.drawLine(
                borderColor,
                Offset(radius, 0f),
                Offset(width - radius, 0f),
                strokeWidth
            )
            // Angles start at 3 o'clock and grow clockwise, so 180 to 270 degrees is the
            // upper-left quarter of a circle whose 2r box sits in the top-left corner.
            drawScope.drawArc(
                borderColor,
                180f,
                90f,
                false,
                topLeft = Offset(0f, 0f),
                size = Size(radius * 2, radius * 2),
                style = Stroke(width = strokeWidth)
            )
            // 270 to 360 degrees is the upper-right quarter, with its box pushed to x = width -
            // 2r.
            drawScope.drawArc(
                borderColor,
                270f,
                90f,
                false,
                topLeft = Offset(width - radius * 2, 0f),
                size = Size(radius * 2, radius * 2),
                style = Stroke(width = strokeWidth)
            )
        }

        // This mirrors the top branch at y = height and applies only to the last position.
        if (index == total - 1) {
            drawScope.drawLine(
                borderColor,
                Offset(radius, height),
                Offset(width - radius, height),
                strokeWidth
            )
            // 90 to 180 degrees is the lower-left quarter, with its box raised to y = height - 2r.
            drawScope.drawArc(
                borderColor,
                90f,
                90f,
                false,
                topLeft = Offset(0f, height - radius * 2),
                size = Size(radius * 2, radius * 2),
                style = Stroke(width = strokeWidth)
            )
            // 0 to 90 degrees is the lower-right quarter, with its box in the bottom-right corner.
            drawScope.drawArc(
                borderColor,
                0f,
                90f,
                false,
                topLeft = Offset(width - radius * 2, height - radius * 2),
                size = Size(radius * 2, radius * 2),
                style = Stroke(width = strokeWidth)
            )
        }
    }
}
