package com.velnoro.wysh.ui.screens.home

/**
 * 文章卡片点击（空操作）
 */
internal val ScrollableArticleClick: (com.velnoro.wysh.data.model.ArticleItem) -> Unit = {
}
