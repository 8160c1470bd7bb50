/*
 * Shows a paged public list for one year-month: a gradient header, then one flowing row per
 * JsonObject record, with pull-to-refresh and loading of further pages on scroll.
 * PovertyPublicListScreen reads uiState from PovertyPublicViewModel and asks it for page 1 on
 * first show and on refresh, and for the next page on scroll. Several LaunchedEffect blocks react
 * to changes in uiState and in the refresh indicator. PovertyPublicItemRow and PublicHeader look
 * up optional drawables by name and fall back to built-in icons when they are absent.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.gson.JsonObject
import com.velnoro.wysh.ui.components.TopAppBarWithBack
import com.velnoro.wysh.utils.ToastUtils

/**
 * yearMonth is passed to the first-page request and shown in the header, while later pages use
 * uiState.month, so the two are expected to agree.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PovertyPublicListScreen(
    yearMonth: String,
    onNavigateBack: () -> Unit = {},
    model: PovertyPublicViewModel = viewModel()
) {
    val context = LocalContext.current
    // uiState is read through a State delegate, so code in the effects below sees the latest value
    // each time it reads it, not a copy taken at launch.
    val uiState by model.uiState.collectAsState()

    // 下拉刷新状态
    val pullToRefreshState = rememberPullToRefreshState()
    val listState = rememberLazyListState()

    // 初始加载（第一页）
    LaunchedEffect(yearMonth) {
        // A blank yearMonth skips the first request, and the list stays empty until a
        // pull-to-refresh.
        if (yearMonth.isNotBlank()) model.loadPublicList(context, yearMonth, 1)
    }

    // 错误提示
    LaunchedEffect(uiState.errorMessage) {
        // The effect is keyed on the message text, so a repeat of the same message does not show a
        // second toast unless the value first changes, for example to null.
        uiState.errorMessage?.let { msg ->
            ToastUtils.showErrorToast(context, msg)
        }
    }

    // 下拉刷新：始终用第一页
    LaunchedEffect(pullToRefreshState.isRefreshing) {
        // This effect also runs when refreshing turns false, so the check stops a second request
        // at the end of the refresh.
        if (pullToRefreshState.isRefreshing) {
            model.loadPublicList(context, yearMonth, 1)
        }
    }
    // 加载结束收起刷新
    LaunchedEffect(uiState.isLoading) {
        // The effect reruns on every change of isLoading, and the indicator is dismissed only when
        // a load has finished while it is still showing.
        if (!uiState.isLoading && pullToRefreshState.isRefreshing) {
            pullToRefreshState.endRefresh()
        }
    }

    // 底部加载更多：仅由滚动监听触发
    LaunchedEffect(listState, uiState.isLoading, uiState.pagination?.hasMore) {
        // Restarting this block when isLoading or hasMore changes makes snapshotFlow emit the
        // current scroll position again. A user who is already at the bottom when a page arrives
        // therefore triggers the next page without scrolling further.
        snapshotFlow {
            val info = listState.layoutInfo
            // With no visible item the index falls back to 0.
            val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: 0
            // totalItemsCount counts the header and the spacer, plus the footer while it is shown,
            // besides the data rows.
            lastVisible to info.totalItemsCount
        }.collect { (lastVisible, total) ->
            // 到达倒数第二个视图项（或末尾）时加载下一页
            if (lastVisible >= (total - 2) &&
                !uiState.isLoading &&
                (uiState.pagination?.hasMore == true)
            ) {
                // For example, currentPage 3 requests page 4. With 10 data rows the total is 12,
                // so the request fires once index 10, the ninth data row, is visible.
                val next = (uiState.pagination?.currentPage ?: 1) + 1
                model.loadMore(context, uiState.month, next)
            }
        }
    }

    // With zero content insets and a transparent container, the header fills the screen from the
    // very top, behind the transparent top bar.
    Scaffold(
        topBar = {
            TopAppBarWithBack(
                title = "",
                onBackClick = onNavigateBack,
                transparent = true
            )
        },
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 0.dp), // 顶部贴满，不要内边距
            contentAlignment = Alignment.TopStart
        ) {
            // Nested scroll passes overscroll at the top of the list to the pull-to-refresh state,
            // which is how dragging down starts a refresh.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(pullToRefreshState.nestedScrollConnection),
                state = listState,
                contentPadding = PaddingValues(bottom = 60.dp),
                reverseLayout = false
            ) {
                // The header and spacer take indices 0 and 1, which is why data rows start at
                // index 2 in the scroll check above.
                item {
                    PublicHeader(
                        yearMonth = yearMonth,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                item {
                    Spacer(modifier = Modifier.height(5.dp))
                }
                items(uiState.items) { item ->
                    PovertyPublicItemRow(item)
                }
                // The footer appears only while further pages load. During the first load the list
                // is still empty, so no footer is added.
                if (uiState.isLoading && uiState.items.isNotEmpty()) {
                    item {
                        LoadingMoreFooter()
                    }
                }
            }

            PullToRefreshContainer(
                state = pullToRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )

        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun PovertyPublicItemRow(item: JsonObject) {
    // A missing field becomes an empty string, and each blank field is left out of the row.
    val guanqu = item.get("guanqu")?.asString ?: ""
    // Each value goes through asString, so a field that holds an object or array rather than a
    // primitive will throw here.
    val realname = item.get("realname")?.asString ?: ""
    val phone = item.get("mobile")?.asString ?: ""
    val apply = item.get("time_format")?.asString ?: ""
    val statusFmt = item.get("status_format")?.asString ?: ""
    val paymentMoney = item.get("payment_money")?.asString ?: ""

    val context = LocalContext.current
    // getIdentifier returns 0 when no drawable named heart exists. The lookup is remembered, so it
    // runs once for each row composition rather than on every recomposition.
    val heartResId = remember { context.resources.getIdentifier("heart", "drawable", context.packageName) }

    FlowRow(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .alpha(1f),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // 左侧：关区 + heart icon（同一组后续流入索引靠近）
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The packaged heart drawable is drawn with its own colours (Unspecified tint), while
            // the fallback vector is tinted red.
            if (heartResId != 0) {
                Icon(
                    painter = painterResource(id = heartResId),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Color.Unspecified
                )
            } else {
                Icon(
                    imageVector = Icons.Filled.Favorite,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Color(0xFFEF4444)
                )
            }
            Spacer(modifier = Modifier.width(5.dp))
            // The icon always shows even when the area text is blank, so every row starts with a
            // heart.
            if (guanqu.isNotBlank()) {
                Text(
                    text = guanqu,
                    style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
                    color = Color(0xFF111827),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // 姓名
        if (realname.isNotBlank()) {
            Text(
                text = realname,
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
                color = Color(0xFF111827),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // 手机号
        if (phone.isNotBlank()) {
            Text(
                text = phone,
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
                color = Color(0xFF111827),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // 申请时间
        if (apply.isNotBlank()) {
            Text(
                text = apply,
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
                color = Color(0xFF111827),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // 状态 + 金额
        if (statusFmt.isNotBlank()) {
            // The amount is appended directly after the status with no separator, and it shows
            // only when the status text is non-blank.
            Text(
                text = statusFmt + paymentMoney,
                style = MaterialTheme.typography.bodySmall,
                color = Color(0xFFFEBF37),
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
private fun LoadingMoreFooter() {
    // Padding of 8dp above and 20dp below spaces the spinner from the last row and from the list's
    // 60dp bottom padding.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 20.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The spinner uses the same amber as the status text in each row.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp), 
                color = Color(0xFFFEBF37), 
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = "正在加载…",
                color = Color(0xFF6B7280)
            )
        }
    }
}

@Composable
internal fun PublicHeader(yearMonth: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // As with the heart icon, 0 means no medal drawable is packaged, and the star fallback below
    // is used instead.
    val medalResId = remember { context.resources.getIdentifier("medal", "drawable", context.packageName) }
    
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(240.dp)
            .background(
                Brush.linearGradient(
                    colors = listOf(
                        Color(0xFFFBE161),
                        Color(0xFFEFC569)
                    )
                )
            )
    ) {
        // 右上角物品图标：优先使用 medal 资源（不加装饰），否则回退到内置星形图标
        if (medalResId != 0) {
            // The medal image is 170dp, anchored to the top-right corner of the 240dp header, with
            // no offset or transparency.
            Image(
                painter = painterResource(id = medalResId),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(170.dp),
            )
        } else {
            // The star fallback is smaller, moved 12dp in from the right and 24dp down, and faded
            // twice: by alpha 0.18 and by a tint with alpha 0.7.
            Icon(
                imageVector = Icons.Filled.Star,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = (-12).dp, y = 24.dp)
                    .size(68.dp)
                    .alpha(0.18f),
                tint = Color(0xFFFEBF37).copy(alpha = 0.7f)
            )
        }

        // The column sits at the bottom-left but is lifted 70dp, so the title and month are placed
        // in the middle part of the header rather than at its bottom edge.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .offset(y = (-70).dp)
                .padding(horizontal = 24.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start

        ) {
            Text(
                text = "扶贫公示",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge.copy(fontSize = 30.sp)
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The month string is shown exactly as given, with no formatting, and its white is
            // slightly transparent compared with the title.
            Text(
                text = yearMonth,
                color = Color.White.copy(alpha = 0.95f),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
