/*
 * Builds a collector of grid layout snapshots that calls onLoadMore near the end of the list;
 * isLoading and hasMoreData are fixed when it is built.
 */
package com.velnoro.wysh.ui.screens.home

import android.util.Log
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridLayoutInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * 加载更多触发收集器
 */
internal fun scrollableLoadMoreCollector(
    isLoading: Boolean,
    hasMoreData: Boolean,
    onLoadMore: () -> Unit
): FlowCollector<LazyStaggeredGridLayoutInfo> {
    return FlowCollector { info ->
        val total = info.totalItemsCount
        val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: 0
        // With 20 items, a last visible index of 17 or more triggers.
        if (total > 0 && lastVisible >= total - 3 && !isLoading && hasMoreData) {
            Log.d("HomeScreen", "[上拉触发] totalItems: $total, lastVisible: $lastVisible, 开始执行加载更多")
            onLoadMore()
        }
    }
}
