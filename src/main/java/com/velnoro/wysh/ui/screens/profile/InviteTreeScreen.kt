/*
 * Shows an invite tree as an indented, expandable table, with a summary card above it.
 * InviteTreeScreen owns every piece of screen state: the loading flag, error text, node list,
 * inviter name and expanded keys. It passes them to loadInviteTree from a coroutine, started once
 * on first composition and also reachable through the loadData callback given to the top-bar
 * actions. calculateStats walks the loaded tree for the totals that StatsCard shows. TableHeader
 * and InviteNodeRow use the same five column weights, so headers line up with the rows. Expansion
 * is tracked as "username_level" strings, built the same way by collectExpandableKeys and
 * InviteNodeRow, so their keys match.
 */
package com.velnoro.wysh.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.velnoro.wysh.data.model.InviteNode
import com.velnoro.wysh.ui.design.DesignTokens
import com.velnoro.wysh.ui.navigation.NavigationManager
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InviteTreeScreen(
    navController: NavController,
    navigationManager: NavigationManager
) {
    val context = LocalContext.current
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val nodes = remember { mutableStateOf<List<InviteNode>>(emptyList()) }
    val myInviter = remember { mutableStateOf<String?>(null) }
    // 展开状态
    val expandedKeys = remember { mutableStateListOf<String>() }

    val coroutineScope = rememberCoroutineScope()

    // Each call launches a new coroutine in the composition-bound scope, so overlapping calls can
    // run side by side; the scope is cancelled when the screen leaves composition.
    val loadData: () -> Unit = {
        coroutineScope.launch {
            // The loader writes the screen's state holders directly.
            loadInviteTree(context, expandedKeys, errorMessage, isLoading, nodes, myInviter)
        }
    }

    // 自动加载
    LaunchedEffect(Unit) {
        // The Unit key makes this run once per entry into composition, not on every recomposition.
        loadData()
    }

    // 计算统计数据
    val stats = remember(nodes.value) {
        calculateStats(nodes.value)
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { TopBarTitleText("邀请码关系树") },
                navigationIcon = { InviteTreeNavigationIcon(navController) },
                actions = { InviteTreeActions(loadData, isLoading) },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = DesignTokens.Color.cardBackground
                )
            )
        },
        containerColor = DesignTokens.Color.pageBackground
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp)
        ) {
            // Loading takes priority over the error text, which takes priority over the list, so a
            // stale error stays hidden while a reload is in progress.
            if (isLoading.value) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("加载中...", color = DesignTokens.Color.textTertiary, fontSize = 14.sp)
                }
            } else if (!errorMessage.value.isNullOrEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // The elvis fallback only satisfies the nullable type; this branch is reached
                    // only when the message is non-empty.
                    Text(errorMessage.value ?: "", color = DesignTokens.Color.brandRed, fontSize = 14.sp)
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(top = 16.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // The returned function is invoked with the LazyColumn's LazyListScope as its
                    // argument, so whatever it emits becomes items of this list.
                    InviteTreeLazyContent(myInviter, stats, nodes, expandedKeys)(this)
                }
            }
        }
    }
}

// 计算统计数据
private fun calculateStats(nodes: List<InviteNode>): InviteStats {
    // The counters are captured by the nested traverse function, which adds to them while
    // recursing.
    var checkInCount = 0
    var totalScore = 0
    
    fun traverse(list: List<InviteNode>) {
        for (node in list) {
            // Only the strings "是", "1" and "true" count as checked in. Any other value, such as
            // "false", "0" or an empty string, counts as not checked in. InviteNodeRow uses the
            // same rule for its icon.
            if (node.isCheck == "是" || node.isCheck == "1" || node.isCheck == "true") {
                checkInCount++
            }
            // Every node at every depth adds all three scores, whether or not it is checked in.
            // Example: a root with 2, 1 and 3 plus one child with 1, 0 and 0 gives a totalScore of
            // 7.
            totalScore += node.checkScore + node.moreScore + node.inviteScore
            // Null and empty child lists are both skipped, so leaves end the recursion.
            if (node.child?.isNotEmpty() == true) {
                traverse(node.child ?: emptyList())
            }
        }
    }
    
    traverse(nodes)
    return InviteStats(checkInCount, totalScore)
}

// 收集所有可展开的key
fun collectExpandableKeys(nodes: List<InviteNode>, level: Int): List<String> {
    val keys = ArrayList<String>()
    for (node in nodes) {
        if (node.child?.isNotEmpty() == true) {
            keys.add("${node.username}_$level")
            node.child?.let {
                keys.addAll(collectExpandableKeys(it, level + 1))
            }
        }
    }
    return keys
}

/**
 * Result of calculateStats, covering the whole tree rather than only the top level.
 */
data class InviteStats(
    val checkInCount: Int,
    val totalScore: Int
)

@Composable
fun StatsCard(stats: InviteStats) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column {
            // 顶部装饰条
            Box(modifier = Modifier.fillMaxWidth().height(4.dp).background(DesignTokens.Color.brandRed))
            // The two stat columns have equal weight, and a fixed 1dp by 40dp bar sits between
            // them.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 24.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stats.checkInCount.toString(), color = DesignTokens.Color.brandRed, fontSize = 32.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(4.dp))
                    Text("今日打卡人数", color = DesignTokens.Color.textSecondary, fontSize = 12.sp)
                }
                Box(modifier = Modifier.width(1.dp).height(40.dp).background(DesignTokens.Color.divider))
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stats.totalScore.toString(), color = DesignTokens.Color.brandRed, fontSize = 32.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(4.dp))
                    Text("今日贡献总积分", color = DesignTokens.Color.textSecondary, fontSize = 12.sp)
                }
            }
        }
    }
}

@Composable
fun TableHeader() {
    // The weights sum to 2.5 + 4 × 0.8 = 5.7, the same as InviteNodeRow, so each header sits over
    // its column.
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(DesignTokens.Color.brandRed.copy(alpha = 0.08f))
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val headerColor = DesignTokens.Color.textPrimary
        Text("成员", modifier = Modifier.weight(2.5f), color = headerColor, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        // The embedded newlines split each narrow header into two lines.
        Text("今日\n打卡", modifier = Modifier.weight(0.8f), color = headerColor, fontSize = 13.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
        Text("打卡\n贡献", modifier = Modifier.weight(0.8f), color = headerColor, fontSize = 13.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
        Text("今日\n邀请", modifier = Modifier.weight(0.8f), color = headerColor, fontSize = 13.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
        Text("邀请\n贡献", modifier = Modifier.weight(0.8f), color = headerColor, fontSize = 13.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
    }
}

@Composable
fun InviteNodeRow(node: InviteNode, level: Int, expandedKeys: MutableList<String>) {
    val hasChildren = node.child?.isNotEmpty() == true
    // isEnd is true only for a null child list below the root. A node with an empty list is
    // neither an end node nor expandable.
    val isEnd = node.child == null && level != 0
    // Must use the same format as collectExpandableKeys so that pre-collected keys match this row.
    val nodeUniqueId = "${node.username}_$level"
    val isExpanded = expandedKeys.contains(nodeUniqueId)
    val checkedIn = node.isCheck == "是" || node.isCheck == "1" || node.isCheck == "true"
    val invitedCount = node.inviteCount

    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().background(DesignTokens.Color.cardBackground).padding(horizontal = 12.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 成员列
            Box(modifier = Modifier.weight(2.5f), contentAlignment = Alignment.TopStart) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (level > 0) {
                        // The indent grows 16dp per level. Level 2, for example, gives 32dp, then
                        // an 8dp connector line and a 4dp gap before the arrow or name.
                        Spacer(modifier = Modifier.width((level * 16).dp))
                        Box(modifier = Modifier.width(8.dp).height(1.dp).background(DesignTokens.Color.divider).align(Alignment.CenterVertically))
                        Spacer(modifier = Modifier.width(4.dp))
                    }
                    if (hasChildren) {
                        val icon = if (isExpanded) Icons.Filled.KeyboardArrowDown else Icons.Filled.KeyboardArrowRight
                        // Only the 16dp arrow icon is clickable; tapping the name does not toggle
                        // the row.
                        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(16.dp).clickable {
                            if (isExpanded) expandedKeys.remove(nodeUniqueId) else expandedKeys.add(nodeUniqueId)
                        }, tint = DesignTokens.Color.textTertiary)
                    } else {
                        // Rows without children get a 1dp placeholder instead of the 16dp arrow,
                        // so their names are not aligned with expandable siblings.
                        Spacer(modifier = Modifier.width(1.dp))
                    }
                    // An empty nickname falls back to a generic label; the username is never
                    // shown.
                    val displayName = if (node.nickname.isEmpty()) "用户" else node.nickname
                    // End nodes render smaller, at 10sp in normal weight, compared with 12sp bold
                    // for the others.
                    Text(text = displayName, color = DesignTokens.Color.textPrimary, fontSize = if (isEnd) 10.sp else 12.sp, fontWeight = if (isEnd) FontWeight.Normal else FontWeight.Bold)
                }
            }

            // 今日打卡列
            Box(modifier = Modifier.weight(0.8f), contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = if (checkedIn) Icons.Filled.CheckCircle else Icons.Filled.Cancel,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = if (checkedIn) androidx.compose.ui.graphics.Color(0xFF22C55E) else DesignTokens.Color.divider
                )
            }

            // 打卡贡献列
            val contributionScore = node.checkScore
            // Zero or negative check-in scores display as "0", while the invite column uses "-"
            // for the same case.
            Text(text = if (contributionScore > 0) "+$contributionScore" else "0", modifier = Modifier.weight(0.8f), color = if (contributionScore > 0) DesignTokens.Color.brandRed else DesignTokens.Color.textTertiary, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)

            // 今日邀请列
            Box(modifier = Modifier.weight(0.8f), contentAlignment = Alignment.Center) {
                if (invitedCount > 0) {
                    Box(modifier = Modifier.size(24.dp).background(DesignTokens.Color.brandRed.copy(alpha = 0.1f), CircleShape), contentAlignment = Alignment.Center) {
                        // The -2dp offset shifts the count upward inside the 24dp circle.
                        Text(text = invitedCount.toString(), color = DesignTokens.Color.brandRed, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.offset(y = (-2).dp))
                    }
                } else {
                    Text("-", color = DesignTokens.Color.textTertiary, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                }
            }

            // 邀请贡献列
            val inviteScore = node.inviteScore
            Text(text = if (inviteScore > 0) "+$inviteScore" else "-", modifier = Modifier.weight(0.8f), color = if (inviteScore > 0) DesignTokens.Color.brandRed else DesignTokens.Color.textTertiary, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        }
        HorizontalDivider(thickness = 1.dp, color = DesignTokens.Color.divider)

        // Collapsed or childless nodes stop here, so the recursion depth follows both the tree's
        // depth and the user's expansions.
        if (hasChildren && isExpanded) {
            node.child?.let { children ->
                children.forEach { child ->
                    InviteNodeRow(child, level + 1, expandedKeys)
                }
            }
        }
    }
}
