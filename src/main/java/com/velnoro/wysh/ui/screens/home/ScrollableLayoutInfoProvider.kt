package com.velnoro.wysh.ui.screens.home

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridLayoutInfo
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState

/**
 * 布局信息提供者
 */
internal fun scrollableLayoutInfoProvider(lazyGridState: LazyStaggeredGridState): LazyStaggeredGridLayoutInfo = lazyGridState.layoutInfo
