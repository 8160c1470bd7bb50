/*
 * Reads the list's current layout and pairs the index of the last visible row, or -1 when none is
 * shown, with the total item count.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.foundation.lazy.LazyListState

private class PovertyPublicLastVisibleItem(
    private val lazyListState: LazyListState
) : () -> Pair<Int, Int> {
    override fun invoke(): Pair<Int, Int> {
        val layoutInfo = lazyListState.layoutInfo
        val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
        return lastVisibleItem to layoutInfo.totalItemsCount
    }
}
