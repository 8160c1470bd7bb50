package com.velnoro.wysh.data.model

/**
 * invite.php 的响应：data 中 list 为我邀请的成员（树根），myInviter 为我的邀请人
 */
data class InviteListResponse(
    val code: Int = 0,
    val message: String = "",
    val data: InviteListData? = null
)

data class InviteListData(
    val list: List<InviteNode>? = null,
    val myInviter: String? = null
)
