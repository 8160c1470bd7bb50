package com.velnoro.wysh.ui.screens.home

import com.velnoro.wysh.data.model.SportItem

/**
 * 运动分类点击处理（MainHomeContent 使用，空操作）
 */
internal val MainHomeContentSportClick: (SportItem) -> Unit = {
}
