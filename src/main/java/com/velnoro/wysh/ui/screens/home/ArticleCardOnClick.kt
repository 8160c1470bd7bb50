package com.velnoro.wysh.ui.screens.home

/**
 * 文章卡片点击处理（空操作）
 */
internal val ArticleCardOnClick: (com.velnoro.wysh.data.model.ArticleItem) -> Unit = {
}
