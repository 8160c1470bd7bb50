/*
 * Renders one lazy-list row as a white card whose corner rounding depends on its position, so
 * consecutive rows read as one grouped panel. The index picks from the items list, but the shape
 * and border use the count from the shared UI state, so both lists need to match in length. The
 * row's own content comes from PovertyPublicItemRow.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

class PovertyPublicItemsContent(
    private val items: List<JsonObject>,
    private val uiState: State<PovertyPublicUiState>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the caller must pass indices from this same list.
        val item = items[index]
        val totalItems = uiState.value.items.size
        // With 3 items, index 0 rounds the top, index 2 rounds the bottom and index 1 stays
        // square; a single item rounds all four corners.
        val shape = when {
            totalItems <= 1 -> RoundedCornerShape(12.dp)
            index == 0 -> RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
            index == totalItems - 1 -> RoundedCornerShape(
                bottomEnd = 12.dp,
                bottomStart = 12.dp
            )

            else -> RoundedCornerShape(0.dp)
        }

        // Clip comes before background and drawBehind, so both the white fill and the outline are
        // cut to the chosen shape. The 60 dp upward offset moves the drawn card without changing
        // its measured place.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .offset(y = (-60).dp)
                .clip(shape)
                .background(Color.White)
                .drawBehind(
                    remember(totalItems, index) {
                        PovertyPublicItemCardBorder(
                            index = index,
                            total = totalItems
                        )
                    }
                ),
            contentAlignment = Alignment.TopStart
        ) {
            PovertyPublicItemRow(item = item)
        }
    }
}
