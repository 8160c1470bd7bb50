package com.velnoro.wysh.ui.screens.home

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridLayoutInfo

/**
 * 滚动变化比较器
 */
internal val ScrollableScrollChangeComparator: (LazyStaggeredGridLayoutInfo, LazyStaggeredGridLayoutInfo) -> Boolean = { old, info ->
    val oldLast = old.visibleItemsInfo.lastOrNull()?.index ?: 0
    val newLast = info.visibleItemsInfo.lastOrNull()?.index ?: 0
    old.totalItemsCount == info.totalItemsCount && oldLast == newLast
}
