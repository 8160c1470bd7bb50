package com.velnoro.wysh.ui.screens.home

/**
 * 运动分类点击处理（MainHomeContent 使用，空操作）
 */
internal val MainHomeContentSportClick: (com.velnoro.wysh.data.model.SportItem) -> Unit = {
}
