/*
 * Home tab. It shows a list with a row of sport categories at index 0 followed by paged articles,
 * plus a banner area below the list. One LaunchedEffect runs on entry. It loads an interstitial,
 * fetches the sport list, then collects list layout snapshots for as long as the screen stays
 * composed, asking for the next article page when the end comes near. FloatingBottomLayer loads
 * the banner and composes it only once it has both a view and a loaded flag. ArticleCard is the
 * card used by both this screen and the featured grid.
 */
package com.velnoro.wysh.ui.screens.home

import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.velnoro.wysh.MainActivity
import com.velnoro.wysh.ad.UnifiedAdManager
import com.velnoro.wysh.ad.callback.BannerAdCallback
import com.velnoro.wysh.data.model.ArticleItem
import com.velnoro.wysh.data.model.SportItem
import com.velnoro.wysh.ui.components.common.BottomNavigationBar
import com.velnoro.wysh.ui.design.DesignTokens
import com.velnoro.wysh.ui.navigation.NavigationManager
import com.velnoro.wysh.utils.NetworkUtils

/**
 * 首页（标签 0）：运动分类、文章列表（接近末尾时加载下一页）、底部浮层 Banner 广告；进入时加载插屏广告
 */
@Composable
fun HomeScreen(navController: NavController, navigationManager: NavigationManager) {
    val activity = LocalContext.current as MainActivity
    val pager = remember { ArticlePager() }
    val sports = remember { mutableStateListOf<SportItem>() }
    val listState = rememberLazyListState()
    // The steps run in order, so scroll collection and the first article page wait until the sport
    // request has finished, whether it succeeded or failed.
    LaunchedEffect(Unit) {
        activity.adManager.loadInterstitialAd(activity, mainHomeContentInterstitialCallback(activity, activity.adManager))
        // On failure requestHomeData has already shown a toast and returns null; sports stays
        // empty and the category row renders nothing.
        requestHomeData(activity, "http://api.example/wysh/api/sport_list.php", emptyMap())?.let {
            sports += NetworkUtils.parseJson(it.toString(), Array<SportItem>::class.java).orEmpty()
        }
        // 列表为空时末尾即在眼前，第一页也由这里加载。
        // 只认与数据一致的布局（分类一行加文章），数据刚变、尚未重新布局时的旧值不算
        snapshotFlow { listState.layoutInfo.let { (it.visibleItemsInfo.lastOrNull()?.index ?: 0) to it.totalItemsCount } }
            .collect { (lastVisible, total) ->
                if (total == pager.articles.size + 1 && lastVisible >= total - 3 && pager.hasMore && !pager.isLoading) {
                    // For example, 20 articles give a total of 21, so loading starts once index 18
                    // or later is visible. With no articles the total is 1 and the visible
                    // category row is index 0, which is at least -2, so page 1 loads.
                    mainHomeContentLoadMore { pager.loadNext(activity) }
                }
            }
    }
    Scaffold(
        bottomBar = {
            BottomNavigationBar(selectedIndex = 0) { navigationManager.navigateToBottomTab(navController, activity, it) }
        },
        containerColor = DesignTokens.Color.pageBackground
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The weight lets the list take the height left over by the banner, so the banner sits
            // below the list instead of covering it.
            LazyColumn(
                Modifier.weight(1f),
                state = listState,
                contentPadding = PaddingValues(DesignTokens.Spacing.pageHorizontal),
                verticalArrangement = Arrangement.spacedBy(DesignTokens.Spacing.s)
            ) {
                // The category row is item 0, which is why the load check compares the total with
                // articles.size + 1.
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(DesignTokens.Spacing.xs)) {
                        // Sport ids must be unique in the fetched list, because lazy layouts
                        // reject duplicate keys.
                        items(sports, key = { it.id }) { sport ->
                            Text(
                                sport.name,
                                color = DesignTokens.Color.brandRed,
                                modifier = Modifier.background(DesignTokens.Color.cardBackground, RoundedCornerShape(16.dp))
                                    .clickable { MainHomeContentSportClick(sport) }
                                    .padding(horizontal = 14.dp, vertical = 6.dp)
                            )
                        }
                    }
                }
                items(pager.articles, key = { it.id }) { article ->
                    ArticleCard(article, Modifier.fillMaxWidth(), ArticleCardOnClick)
                }
            }
            // While no banner is loaded this composes nothing, and the list fills the whole
            // column.
            FloatingBottomLayer(activity.adManager)
        }
    }
}

/** 文章卡片：标题和摘要（首页和精选共用） */
@Composable
internal fun ArticleCard(article: ArticleItem, modifier: Modifier, onClick: (ArticleItem) -> Unit) {
    // The background and click area are applied before the padding, so both cover the padded area
    // as well as the text.
    Column(
        modifier.background(DesignTokens.Color.cardBackground, RoundedCornerShape(8.dp))
            .clickable { onClick(article) }
            .padding(DesignTokens.Spacing.cardPadding)
    ) {
        // The title goes first and the summary second, separated by a small top padding.
        Text(article.title, color = DesignTokens.Color.textPrimary, fontWeight = FontWeight.Bold)
        Text(article.summary, color = DesignTokens.Color.textSecondary, modifier = Modifier.padding(top = DesignTokens.Spacing.xs))
    }
}

/** 底部浮层：Banner 广告加载成功后以 adHeight 显示，失败时不显示 */
@Composable
private fun FloatingBottomLayer(adManager: UnifiedAdManager) {
    // The Activity for loadBannerAd comes from the composition, while the manager comes from the
    // parameter.
    val activity = LocalContext.current as MainActivity
    val isAdLoaded = remember { mutableStateOf(false) }
    // The height starts at 0dp and is handed, together with isAdLoaded, to the load callback.
    val adHeight = remember { mutableStateOf(0.dp) }
    // This is a state delegate, so storing the banner view triggers recomposition.
    var adView by remember { mutableStateOf<ViewGroup?>(null) }
    LaunchedEffect(Unit) {
        val onLoad = floatingBottomLayerAdLoadCallback(isAdLoaded, adHeight)
        adManager.loadBannerAd(activity, object : BannerAdCallback {
            // The view is stored before onLoad runs, so it is already present when the loaded flag
            // changes.
            override fun onAdLoaded(bannerView: ViewGroup) {
                adView = bannerView
                FloatingBottomLayerInnerLoadCallback(true)
                onLoad(true, null)
            }

            override fun onAdLoadFailed(error: String) {
                FloatingBottomLayerInnerLoadCallback(false)
                onLoad(false, error)
            }

            override fun onAdShowed() = FloatingBottomLayerShowCallback(true)
            override fun onAdClicked() {}
            override fun onAdClosed() {}
        })
    }
    // A local copy lets the null check smart-cast, which the delegated property does not allow.
    val view = adView
    if (isAdLoaded.value && view != null) {
        // The factory returns the banner view the ad manager supplied, instead of creating a new
        // one.
        AndroidView({ view }, Modifier.fillMaxWidth().height(adHeight.value))
    }
}
