package com.velnoro.wysh.data.model

/**
 * 运动分类：首页顶部的分类标签
 */
data class SportItem(
    val id: Int = 0,
    val name: String = ""
)
