/*
 * Gives a remembered callback that only clears the video dialog flag, keeping the first state
 * object passed.
 */
package com.velnoro.wysh.ui.screens.customer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun CustomerMessageVideoDialogDismiss(showVideoDialog: MutableState<Boolean>): () -> Unit =
    remember {
        { showVideoDialog.value = false }
    }
