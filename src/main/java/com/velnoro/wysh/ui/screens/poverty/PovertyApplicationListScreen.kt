/*
 * Shows the user's hardship subsidy application records as a list with pull-to-refresh, driven by
 * PovertyViewModel's listState. The screen asks the view model for page 1 when it first appears
 * and again on each pull. Error messages become toasts, and further pages are added through
 * loadMore while the pagination reports more. Each record becomes a clickable card with a status
 * chip. The timestamp helpers turn a createTime given in seconds or milliseconds into text for
 * display.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.velnoro.wysh.data.model.PovertyApplication
import com.velnoro.wysh.ui.components.CustomButton
import com.velnoro.wysh.ui.components.TopAppBarWithBack
import com.velnoro.wysh.utils.ToastUtils

/**
 * 困难补助申请记录列表页面
 * 展示用户的所有困难补助申请记录
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PovertyApplicationListScreen(
    onNavigateBack: () -> Unit = {},
    onNavigateToForm: () -> Unit = {},
    onNavigateToDetail: (PovertyApplication) -> Unit = {},
    viewModel: PovertyViewModel = viewModel()
) {
    val context = LocalContext.current
    // Collecting the flow as state makes every new list state recompose the screen, so the when
    // branches below always reflect the latest isLoading, applications and pagination.
    val uiState by viewModel.listState.collectAsState()
    val pullToRefreshState = rememberPullToRefreshState()

    // 加载申请记录
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the screen enters composition, not on every
        // recomposition; it always requests page 1.
        viewModel.loadApplications(context, page = 1)
    }

    // 处理错误
    LaunchedEffect(uiState.errorMessage) {
        // The effect restarts only when errorMessage changes to a different value, so a toast
        // appears once per distinct message, and a null message shows nothing.
        uiState.errorMessage?.let { error ->
            ToastUtils.showErrorToast(context, error)
        }
    }

    // 处理下拉刷新
    LaunchedEffect(pullToRefreshState.isRefreshing) {
        // isRefreshing is set by the pull gesture; this restarts the first-page load, while the
        // view model decides how the result replaces the existing list.
        if (pullToRefreshState.isRefreshing) {
            viewModel.loadApplications(context, page = 1)
        }
    }

    // 停止刷新动画
    LaunchedEffect(uiState.isLoading) {
        // Ends the spinner only after loading has finished, so the indicator stays visible for the
        // whole reload triggered above.
        if (!uiState.isLoading && pullToRefreshState.isRefreshing) {
            pullToRefreshState.endRefresh()
        }
    }

    Scaffold(
        topBar = {
            TopAppBarWithBack(
                title = "申请记录",
                onBackClick = onNavigateBack
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .nestedScroll(pullToRefreshState.nestedScrollConnection)
        ) {
            // Order matters: the first branch needs both loading and an empty list, so a first
            // load shows a spinner rather than the empty message, and a refresh over existing
            // items keeps the list on screen.
            when {
                uiState.isLoading && uiState.applications.isEmpty() -> {
                    // 首次加载
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }
                
                // Reached when the list is empty and not loading, including after a failed first
                // load.
                uiState.applications.isEmpty() -> {
                    // 空状态
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("暂无申请记录")
                    }
                }
                
                else -> {
                    // 列表内容
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Items are keyed by position only, since no key lambda is given.
                        items(
                            items = uiState.applications
                        ) { application ->
                            PovertyApplicationItem(
                                application = application,
                                onClick = { onNavigateToDetail(application) }
                            )
                        }

                        // 加载更多按钮
                        item {
                            // The footer is shown only when pagination is non-null and hasNext is
                            // true. While any load is running it is disabled and its label
                            // changes, which blocks repeated loadMore taps.
                            uiState.pagination?.let { pagination ->
                                if (pagination.hasNext) {
                                    CustomButton(
                                        text = if (uiState.isLoading) "加载中..." else "加载更多",
                                        onClick = { viewModel.loadMore(context) },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(top = 4.dp),
                                        enabled = !uiState.isLoading
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // 下拉刷新容器
            PullToRefreshContainer(
                state = pullToRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }
}

/**
 * 申请记录列表项
 * 显示单个申请记录的基本信息
 */
@Composable
private fun PovertyApplicationItem(
    application: PovertyApplication,
    onClick: () -> Unit = {}
) {
    // The whole card is the click target, and it hands the full record to the caller's
    // onNavigateToDetail.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(
                    text = "申请月份：${application.monthly}",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.DarkGray
                )

                Text(
                    text = "申请人：${application.realname}",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.DarkGray
                )

                Text(
                    text = "电话：${application.mobile}",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.DarkGray
                )

                // Only a null createTimeFormatted falls back to formatting createTime, so a blank
                // formatted string is shown as it is.
                Text(
                    text = "提交申请时间：${application.createTimeFormatted ?: formatFullTime(application.createTime)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.DarkGray
                )
            }

            // 状态标签
            StatusChip(status = application.status)
        }
    }
}

/**
 * 状态标签
 */
@Composable
internal fun StatusChip(status: String) {
    // Kotlin's lowercase() does not depend on the locale, so "PASSED" and "passed" both match. Any
    // status outside the four known values, including an empty one, gets the grey unknown-state
    // chip.
    val (text: String, backgroundColor: Color, textColor: Color) =
        when (status.lowercase()) {
            "new" -> Triple("新申请", Color(0xFFE0F2FE), Color(0xFF2563EB))
            "passed" -> Triple("审核已通过", Color(0xFFDCFCE7), Color(0xFF16A34A))
            "unpassed" -> Triple("审核未通过", Color(0xFFFEE2E2), Color(0xFFDC2626))
            "paymented" -> Triple("已打款", Color(0xFFDCFDF7), Color(0xFF0F766E))
            else -> Triple("未知状态", Color(0xFFF3F4F6), Color(0xFF6B7280))
        }

    // Background and text colour come from the same Triple as the label, so each status keeps its
    // own pair of colours.
    Surface(
        shape = MaterialTheme.shapes.small,
        color = backgroundColor
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelSmall,
            color = textColor,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * 获取申请记录的年月
 * 优先使用createTimeFormatted字段
 * @param application 申请记录
 * @return 格式化的年月字符串 (yyyy-MM 格式)
 */
private fun getYearMonth(application: PovertyApplication): String {
    // 优先使用格式化字符串
    application.createTimeFormatted?.takeIf { it.isNotBlank() }?.let { formatted ->
        // 从 "yyyy-MM-dd HH:mm" 格式中提取 "yyyy-MM" 部分
        return if (formatted.length >= 7) formatted.substring(0, 7) else formatted
    }
    
    // 降级：如果没有格式化字符串，从时间戳计算
    return try {
        // Values above 10^12 are treated as milliseconds, and the rest as seconds. For example,
        // 1700000000 becomes 1700000000000 ms, while 1700000000000 is used unchanged.
        val timestampMs = if (application.createTime > 1000000000000L) {
            application.createTime  // 已经是毫秒
        } else {
            application.createTime * 1000  // 秒转毫秒
        }
        // A new SimpleDateFormat is made on every call. It formats in the device's default locale
        // and time zone, so the same record can show a different month on devices set to different
        // zones.
        val dateFormat = java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.getDefault())
        dateFormat.format(java.util.Date(timestampMs))
    } catch (e: Exception) {
        ""
    }
}

/**
 * 格式化完整时间
 * 时间戳格式: 1763568867 (秒) 或 1763568867000 (毫秒)
 * @param timestamp 时间戳(秒或毫秒)
 * @return 格式化的日期时间 (yyyy-MM-dd HH:mm)
 */
internal fun formatFullTime(timestamp: Long): String {
    // Wrapped in try so that a formatting failure returns "" and the caller's text still renders.
    return try {
        // 判断时间戳是秒还是毫秒: 毫秒时间戳通常大于1000000000000 (2001年之后)
        val timestampMs = if (timestamp > 1000000000000L) {
            timestamp  // 已经是毫秒
        } else {
            // Only values of 10^12 or less are multiplied, so the product stays at or below 10^15
            // and cannot overflow a Long.
            timestamp * 1000  // 秒转毫秒
        }
        // "HH" gives a 24-hour clock, so 17:05 is shown as "17:05", not "05:05". The result
        // follows the device's default time zone.
        val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
        dateFormat.format(java.util.Date(timestampMs))
    } catch (e: Exception) {
        ""
    }
}
