/*
 * Awaits the given suspending load-more action; its exceptions reach the caller.
 */
package com.velnoro.wysh.ui.screens.home

/**
 * 加载更多
 */
internal suspend fun mainHomeContentLoadMore(loadMore: suspend () -> Unit) {
    loadMore()
}
