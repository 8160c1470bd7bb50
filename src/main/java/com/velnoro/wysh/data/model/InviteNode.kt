package com.velnoro.wysh.data.model

/**
 * 邀请关系树的一个成员：今日是否打卡（isCheck），今日打卡、看广告和邀请带来的积分，今日邀请人数；
 * child 为 null 表示没有下级
 */
data class InviteNode(
    val username: String = "",
    val nickname: String = "",
    val isCheck: String = "",
    val checkScore: Int = 0,
    val moreScore: Int = 0,
    val inviteScore: Int = 0,
    val inviteCount: Int = 0,
    val child: List<InviteNode>? = null
)
