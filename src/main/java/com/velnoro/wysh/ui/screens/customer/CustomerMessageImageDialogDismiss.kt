/*
 * Gives a remembered dismiss callback that hides the image dialog and resets zoom to 1f and pan to
 * zero, so the next image opens unzoomed; with no keys, it keeps the state objects from first
 * composition.
 */
package com.velnoro.wysh.ui.screens.customer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset

@Composable
internal fun CustomerMessageImageDialogDismiss(
    showImageDialog: MutableState<Boolean>,
    scale: MutableFloatState,
    offset: MutableState<Offset>,
): () -> Unit =
    remember {
        {
            // Hide the dialog and reset zoom and pan
            showImageDialog.value = false
            scale.floatValue = 1f
            offset.value = Offset.Zero
        }
    }
