package com.velnoro.wysh.ui.screens.poverty

import android.net.Uri
import androidx.compose.runtime.MutableState

/** Removes the document at the given index from the selected document list. Used by [PovertyApplicationFormScreen]. */
internal class RemoveDocumentAt(val state: MutableState<List<Uri>>) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // An out-of-range index matches no element, so the list is stored unchanged.
        val next = state.value.filterIndexed { i, _ -> i != index }
        state.value = next
    }

}
