package com.velnoro.wysh.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.velnoro.wysh.data.model.InviteNode
import com.velnoro.wysh.ui.design.DesignTokens

/* 邀请关系树页面的标题栏部件和列表项 */

@Composable
internal fun TopBarTitleText(title: String) {
    Text(title, color = DesignTokens.Color.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Medium)
}

@Composable
internal fun InviteTreeNavigationIcon(navController: NavController) {
    IconButton(onClick = { navController.popBackStack() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    }
}

/** 刷新按钮，加载中不可点 */
@Composable
internal fun InviteTreeActions(onRefresh: () -> Unit, isLoading: MutableState<Boolean>) {
    IconButton(onClick = onRefresh, enabled = !isLoading.value) {
        Icon(Icons.Filled.Refresh, contentDescription = "刷新")
    }
}

@Composable
private fun InviteCard(content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(DesignTokens.Radius.card)).background(DesignTokens.Color.cardBackground)
    ) { content() }
}

@Composable
internal fun InviteMyInviterCard(inviter: String) {
    InviteCard {
        Text("我的邀请人：$inviter", Modifier.padding(16.dp), color = DesignTokens.Color.textPrimary, fontSize = DesignTokens.Typography.body)
    }
}

@Composable
internal fun InviteStatsItem(stats: InviteStats) = StatsCard(stats)

@Composable
internal fun InviteTreeSectionHeaderItem() = TableHeader()

/** 每个我邀请的成员一行，展开后显示其下级 */
@Composable
internal fun InviteNodesItem(nodes: List<InviteNode>, expandedKeys: SnapshotStateList<String>) {
    InviteCard {
        if (nodes.isEmpty()) {
            Text("暂无邀请成员", Modifier.padding(16.dp), color = DesignTokens.Color.textTertiary, fontSize = 14.sp)
        }
        nodes.forEach { InviteNodeRow(it, 0, expandedKeys) }
    }
}

@Composable
internal fun InviteRuleCardItem() {
    InviteCard {
        Text(
            "统计说明\n" +
                "今日打卡：成员今天是否已签到\n" +
                "打卡贡献：成员今天签到获得的积分\n" +
                "今日邀请：成员邀请的人中今天已签到的人数\n" +
                "邀请贡献：这些人今天签到获得的积分\n" +
                "今日贡献总积分还包括成员今天看广告获得的积分",
            Modifier.padding(16.dp),
            color = DesignTokens.Color.textSecondary,
            fontSize = 13.sp,
            lineHeight = 20.sp
        )
    }
}
