package com.velnoro.wysh.data.model

/**
 * 文章：首页列表和精选网格的卡片
 */
data class ArticleItem(
    val id: Int = 0,
    val title: String = "",
    val summary: String = ""
)
