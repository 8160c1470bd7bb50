/*
 * Shows featured articles in a two-column staggered grid. Its first, full-width item hosts a feed
 * ad, and the rest is pages from an ArticlePager. A LaunchedEffect turns grid layout snapshots
 * into a flow and drops those that do not match the current data. It then hands the rest to a
 * collector built from this composition's isLoading and hasMore values; that collector is given a
 * lambda that launches loadNext on the main-thread scope. The isFeedAdLoaded state, handed to the
 * ad load callback, decides whether the ad item takes any height.
 */
package com.velnoro.wysh.ui.screens.home

import android.widget.FrameLayout
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.velnoro.wysh.MainActivity
import com.velnoro.wysh.ad.callback.FeedAdCallback
import com.velnoro.wysh.ui.components.common.BottomNavigationBar
import com.velnoro.wysh.ui.design.DesignTokens
import com.velnoro.wysh.ui.navigation.NavigationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * 精选（标签 1）：文章瀑布流，顶部信息流广告，滑到末尾附近加载下一页
 */
@Composable
fun FeaturedScreen(navController: NavController, navigationManager: NavigationManager) {
    // The cast requires the host to be MainActivity, which also supplies adManager.
    val activity = LocalContext.current as MainActivity
    // The pager survives recomposition. When the screen re-enters composition, a new pager starts
    // again from page 1.
    val pager = remember { ArticlePager() }
    val gridState = rememberLazyStaggeredGridState()
    // 失败时在主线程提示
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val isFeedAdLoaded = remember { mutableStateOf(false) }
    // The callback is remembered, so the ad view factory and later recompositions use one object.
    // Load success and failure both go through onLoad, with true or false.
    val feedAdCallback = remember {
        val onLoad = scrollableFeedAdLoadCallback(isFeedAdLoaded)
        object : FeedAdCallback {
            override fun onAdLoaded() = onLoad(true)
            override fun onAdLoadFailed(error: String) = onLoad(false)
            override fun onAdShowed() = ScrollableFeedAdShowCallback(true)
            override fun onAdClicked() = scrollableBannerClickLogger()
            override fun onAdClosed() = ScrollableNoOpAction()
        }
    }
    // 收集器的两个标志取自本次组合，文章数或 hasMore 变化时重新收集（加载失败不重收，等用户再滑动）；
    // 网格里总有广告项，第一页也由它触发。只认与数据一致的布局（广告一项加文章），数据刚变、尚未重新布局时的旧值不算
    val isLoading = pager.isLoading
    val hasMoreData = pager.hasMore
    LaunchedEffect(pager.articles.size, hasMoreData) {
        // For example, with 10 articles only layouts reporting 11 items pass, so the layout from
        // before a page was appended is ignored.
        snapshotFlow { scrollableLayoutInfoProvider(gridState) }
            .filter { it.totalItemsCount == pager.articles.size + 1 }
            .distinctUntilChanged(ScrollableScrollChangeComparator)
            .collect(scrollableLoadMoreCollector(isLoading, hasMoreData) { scope.launch { pager.loadNext(activity) } })
    }
    Scaffold(
        bottomBar = {
            BottomNavigationBar(selectedIndex = 1) { navigationManager.navigateToBottomTab(navController, activity, it) }
        },
        containerColor = DesignTokens.Color.pageBackground
    ) { padding ->
        LazyVerticalStaggeredGrid(
            columns = StaggeredGridCells.Fixed(2),
            modifier = Modifier.fillMaxSize().padding(padding),
            state = gridState,
            contentPadding = PaddingValues(DesignTokens.Spacing.pageHorizontal),
            verticalItemSpacing = DesignTokens.Spacing.s,
            horizontalArrangement = Arrangement.spacedBy(DesignTokens.Spacing.s)
        ) {
            // The ad item spans both columns. It stays in the grid at 0dp height while unloaded,
            // keeping the item count at articles + 1 for the filter above.
            item(span = StaggeredGridItemSpan.FullLine) {
                // The factory runs when the view is created, so loadFeedAd is called once for each
                // new container.
                AndroidView(
                    factory = { FrameLayout(it).also { container -> activity.adManager.loadFeedAd(activity, container, feedAdCallback) } },
                    modifier = Modifier.fillMaxWidth().height(if (isFeedAdLoaded.value) 100.dp else 0.dp)
                )
            }
            // Article ids must be unique across all loaded pages, because lazy layouts reject
            // duplicate keys.
            items(pager.articles, key = { it.id }) { article ->
                ArticleCard(article, Modifier.fillMaxWidth(), ScrollableArticleClick)
            }
        }
    }
}
