/*
 * Reports the index of the last item currently laid out in the list, or null when no item is
 * visible.
 */
package com.velnoro.wysh.ui.screens.question

import androidx.compose.foundation.lazy.LazyListState

class LastVisibleItemIndex(private val listState: LazyListState) : () -> Int? {
    override fun invoke(): Int? {
        return listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index
    }
}
